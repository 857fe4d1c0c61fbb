/*
 * Shows the user's albums as a multiple-choice list for picking upload targets, with a form for
 * adding an album. initLayout reads the album map and the saved upload targets from the store,
 * adds a fixed "Public Inbox" entry, reverses the order and preselects "Inbox" and the saved
 * targets. commandAction hands each command to an AlbumCommandThread, which reads and changes this
 * screen through the static accessors at the end. The command set switches between a main set and
 * a smaller one shown when nothing is selected, and activateState decides whether mark or unmark
 * is offered for the focused entry.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class AlbumListScreen
  extends FormScreen
  implements CommandListener, ActionHandler
{
  /**
   * Multiple-choice list whose entry i is albumNames[i].
   */
  private ChoiceGroupItem albumList;
  private Album[] albums;
  private Display display;
  /**
   * Cleared by AlbumCommandThread for the length of its run; commandAction ignores commands while
   * it is false.
   */
  private boolean commandsEnabled = true;
  private FormScreen addAlbumForm;
  private FormScreen errorForm;
  private ChoiceGroupItem visibilityChoice;
  private String albumStatus = "";
  /**
   * Names in display order as built by reorderAlbums; assigned only in initLayout, so an album
   * added later isn't in it for containsAlbum.
   */
  public String[] albumNames = null;
  public int selectionCount = 0;
  private boolean busy = false;
  private Logger log;
  /**
   * Above 0 the mark command is offered, otherwise unmark; keyPressed sets 0 or 1 from the focused
   * entry, while itemChanged and the command thread set -1 or 2.
   */
  public int activateState = -1;
  public ActionHost session;
  private OnlineAlbum midlet;
  private final Command skipCommand = new Command(LocaleStrings.getString(157), Command.SCREEN, 0);
  private final Command uploadCommand = new Command(LocaleStrings.getString(94), Command.SCREEN, 0);
  private final Command cancelCommand = new Command(LocaleStrings.getString(34), Command.SCREEN, 0);
  private final Command addNewCommand = new Command(LocaleStrings.getString(81), Command.SCREEN, 1);
  private final Command synchronizeCommand = new Command(LocaleStrings.getString(21), Command.SCREEN, 1);
  private final Command backCommand = new Command(LocaleStrings.getString(45), Command.BACK, 1);
  private final Command markAllCommand = new Command(LocaleStrings.getString(98), Command.SCREEN, 1);
  private final Command markCommand = new Command(LocaleStrings.getString(6), Command.SCREEN, 2);
  private final Command unmarkCommand = new Command(LocaleStrings.getString(155), Command.SCREEN, 2);
  private final Command markRemainingCommand = new Command(LocaleStrings.getString(151), Command.SCREEN, 1);
  private final Command unmarkAllCommand = new Command(LocaleStrings.getString(65), Command.SCREEN, 1);
  /**
   * Static, so shared by every screen; it grows by one on each showMainCommands call.
   */
  public static int instanceCount = 0;
  private String albumNameInput = LocaleStrings.getString(135);
  public int pendingCount = 0;
  public int retryCount = 0;
  private long lastActionTime = 0L;
  
  public AlbumListScreen(OnlineAlbum onlineAlbum, String albumEvent, ActionHost sessionData)
  {
    super(albumEvent, DisplayHelper.formStyle);
    // session must be set before initLayout, which reads the album store from it.
    session = sessionData;
    midlet = onlineAlbum;
    display = Display.getDisplay(onlineAlbum);
    log = Logger.create("AlbumList");
    log.setLevel(LogLevel.STANDARD);
    initLayout();
  }
  
  private void initLayout()
  {
    try
    {
      PhotoboxModel model = session.getAlbumStore();
      Hashtable listOfAlbums = model.getAlbumMap();
      String[] destinationAlbum = model.getUploadAlbums();
      for (int i = 0; i < destinationAlbum.length; i++) {
        log.write("destinationAlbums[" + i + "]=" + destinationAlbum[i]);
      }
      // One extra slot for the fixed "Public Inbox" entry at index 0, ahead of the map's albums.
      String[] names = new String[listOfAlbums.size() + 1];
      albums = new Album[listOfAlbums.size() + 1];
      Enumeration keys = listOfAlbums.keys();
      int j = 0;
      names[j] = "Public Inbox";
      log.write("albums[" + j + "]=" + names[j]);
      for (j = 1; keys.hasMoreElements(); j++)
      {
        names[j] = ((Album)listOfAlbums.get((String)keys.nextElement())).getName();
        log.write("albums[" + j + "]=" + names[j]);
      }
      // Example: {"Public Inbox","A","B"} becomes {"B","A","Public Inbox"}, so the fixed entry
      // ends last.
      albumNames = reorderAlbums(names);
      for (int k = 0; k < albumNames.length; k++) {
        log.write("res[" + k + "]=" + albumNames[k]);
      }
      albumList = new ChoiceGroupItem(null, ChoiceGroupItem.MULTIPLE, albumNames, null)
      {
      };
      // indexOfAlbum gives 0 when no entry is exactly "Inbox", so in that case the first entry is
      // selected.
      albumList.setSelectedIndex(indexOfAlbum(albumNames, "Inbox"), true);
      // The locale info holds the names chosen at the last upload, which AlbumCommandThread stores
      // with setUploadAlbums. A name no longer in the list selects nothing.
      for (int k = 0; k < destinationAlbum.length; k++) {
        int m = indexOfAlbum(albumNames, destinationAlbum[k]);
        // This test is needed because indexOfAlbum falls back to 0, which would otherwise select
        // the first entry for a missing name.
        if (albumNames[m].equals(destinationAlbum[k])) {
          albumList.setSelectedIndex(m, true);
        }
      }
    }
    catch (Exception e)
    {
      // A failure while building the list is only printed; the steps below still run.
      e.printStackTrace();
    }
    append(albumList);
    // Both listeners are this screen: commands go to commandAction and selection changes go to
    // itemChanged.
    setCommandListener(this);
    setChangeListener(this);
    showMainCommands();
  }
  
  // Moves each name to the front in turn, which reverses the list.
  public String[] reorderAlbums(String[] names)
  {
    // Stays null for an empty array because the loop never runs; the loop bound reads names after
    // each pass, which is shorter when duplicates were merged.
    String[] reordered = null;
    for (int i = 0; i < names.length; i++)
    {
      reordered = moveToFront(names, names[i]);
      names = reordered;
    }
    return reordered;
  }
  
  // Returns the names with every copy of name removed and one copy placed first.
  public String[] moveToFront(String[] names, String name)
  {
    String[] others = new String[names.length];
    int i = 0;
    int k = 0;
    int j;
    for (int m = 0; m < names.length; m++) {
      if (names[m].equals(name))
      {
        k++;
      }
      else
      {
        others[i] = names[m];
        i++;
      }
    }
    // One slot per non-matching name plus one, so name is placed first even when absent: {"A","B"}
    // with "C" gives {"C","A","B"}.
    String[] result = new String[i + 1];
    if (k >= 0)
    {
      j = 0;
      result[0] = name;
      for (int m = 1; m <= i; m++)
      {
        result[m] = others[j];
        j++;
      }
    }
    return result;
  }
  
  /**
   * Returns the index of the last exact match, or 0 when there is none: {"A","B","A"} with "A"
   * gives 2 and with "Z" gives 0, which looks the same as a match at index 0.
   */
  public int indexOfAlbum(String[] names, String name)
  {
    int i = 0;
    for (int j = 0; j < names.length; j++) {
      if (names[j].equals(name)) {
        i = j;
      }
    }
    return i;
  }
  
  public void commandAction(Command command, Displayable displayable)
  {
    if (!commandsEnabled)
    {
      return;
    }
    // A new thread per command lets this callback return at once; the thread, not this method,
    // clears commandsEnabled.
    new AlbumCommandThread(this, command, displayable).start();
    log.write("displayable command action done?");
  }
  
  public boolean containsAlbum(String[] names, String name)
  {
    // Compares ignoring case and scans every entry, so "inbox" matches "Inbox".
    boolean bContains = false;
    for (int i = 0; i < names.length; i++) {
      if (names[i].equalsIgnoreCase(name)) {
        bContains = true;
      }
    }
    return bContains;
  }
  
  private FormScreen getAddAlbumForm()
  {
    // Built once and cached, so its text and visibility choice persist between visits; item 0 must
    // stay the text field, which AlbumCommandThread reads by index, and visibilityChoice is null
    // until this runs.
    if (addAlbumForm == null)
    {
      addAlbumForm = new FormScreen(LocaleStrings.getString(38), DisplayHelper.formStyle);
      addAlbumForm.addCommand(Commands.okCommand);
      addAlbumForm.addCommand(backCommand);
      addAlbumForm.setCommandListener(this);
      addAlbumForm.append(new TextFieldItem(LocaleStrings.getString(158), null, 20, TextField.ANY));
      String[] visibilityNames = { LocaleStrings.getString(67), LocaleStrings.getString(25) };
      visibilityChoice = new ChoiceGroupItem(null, ChoiceGroupItem.EXCLUSIVE, visibilityNames, null);
      addAlbumForm.append(visibilityChoice);
      addAlbumForm.setChangeListener(this);
    }
    return addAlbumForm;
  }
  
  private String[] getSelectedAlbums(boolean[] flags)
  {
    // flags must be no longer than the list; names come back in list order, and an empty array
    // when none is set.
    Vector selected = new Vector(5);
    for (int i = 0; i < flags.length; i++) {
      if (flags[i]) {
        selected.addElement(albumList.getString(i));
      }
    }
    if (selected.size() == 0) {
      return new String[0];
    }
    String[] names = new String[selected.size()];
    selected.copyInto(names);
    log.write("startUploadToAlbums() selectedAlbums=" + names);
    return names;
  }
  
  private FormScreen buildErrorForm(String message)
  {
    log.write("on Error No Album = " + message);
    // Each call makes a new form and replaces errorForm, so the thread's OK check matches only the
    // latest error form.
    errorForm = new FormScreen("", DisplayHelper.formStyle);
    errorForm.setTitle(LocaleStrings.getString(15));
    errorForm.addCommand(Commands.okCommand);
    errorForm.append(new TextLabel("", message));
    errorForm.setCommandListener(this);
    return errorForm;
  }
  
  public void itemChanged(Item item)
  {
    int i = 0;
    int j = albumList.size();
    // Changes to other items, such as the visibility choice on the add-album form, are ignored.
    if (item == albumList)
    {
      boolean[] flags = new boolean[j];
      albumList.getSelectedFlags(flags);
      System.out.println("_lAlbums.size()=" + j);
      for (int k = 0; k < j; k++)
      {
        System.out.println(albumList.getString(k) + "=" + flags[k]);
        if (!flags[k])
        {
          log.write("allMarked=" + i);
          i++;
        }
        else
        {
          log.write("NotMarked");
        }
      }
      log.write("allMarked=" + i);
      // i counts unselected entries, so i == j means nothing is selected. Example: two albums with
      // the focused one just ticked give i = 1 ≠ 2, and since the focused entry is selected
      // activateState becomes -1 and unmark is offered.
      if (i == j)
      {
        log.write("all Marked ==albumSize");
        showMarkedCommands();
      }
      else
      {
        log.write("all Marked !=albumSize");
        if (albumList.isSelected(albumList.currentIndex))
        {
          log.write("all Marked !=albumSize >>>>>1");
          activateState = -1;
          showMainCommands();
        }
        else
        {
          log.write("all Marked !=albumSize >>>>>2");
          activateState = 2;
          showMainCommands();
        }
      }
      log.write("End of itemStateChaged()");
    }
  }
  
  public void keyPressed(int keyCode)
  {
    // Acts only while the commands aren't showing; the key goes to the form first, so the focus
    // read afterwards is the one after the move.
    if (!isCommandsVisible())
    {
      int action = getGameAction(keyCode);
      if ((action == DOWN) || (action == UP))
      {
        super.keyPressed(keyCode);
        System.out.println("Down Up");
        if (albumList.isSelected(albumList.currentIndex))
        {
          // Focus on a selected entry gives 0 and unmark, otherwise 1 and mark.
          activateState = 0;
          updateActivateCommand();
        }
        else
        {
          activateState = 1;
          updateActivateCommand();
        }
      }
      else if (action == FIRE)
      {
        super.keyPressed(keyCode);
        System.out.println("Fire");
        if (albumList.isSelected(albumList.currentIndex))
        {
          log.write("I am inside if FIRE");
          activateState = 0;
          updateActivateCommand();
        }
        else
        {
          log.write("I am inside else FIRE");
          activateState = 1;
          updateActivateCommand();
        }
      }
      else
      {
        super.keyPressed(keyCode);
      }
    }
    else
    {
      super.keyPressed(keyCode);
    }
  }
  
  private void showMarkedCommands()
  {
    // Shown when no entry is selected: upload, unmark all and mark remaining go, mark all comes
    // in, and exit is removed and added again after the others.
    removeCommand(uploadCommand);
    removeCommand(addNewCommand);
    removeCommand(synchronizeCommand);
    removeCommand(unmarkAllCommand);
    removeCommand(markRemainingCommand);
    removeCommand(Commands.exitCommand);
    
    addCommand(addNewCommand);
    addCommand(synchronizeCommand);
    addCommand(markAllCommand);
    // Uses whatever activateState holds, so callers set it before calling this method.
    updateActivateCommand();
    addCommand(Commands.exitCommand);
    setCommandListener(this);
  }
  
  private void updateActivateCommand()
  {
    log.write("activate=" + activateState);
    // Example: 2 offers mark, while -1 or 0 offers unmark.
    if (activateState >= 1)
    {
      removeCommand(unmarkCommand);
      addCommand(markCommand);
      log.write("Create Dynamic yes");
    }
    else
    {
      log.write("Create Dynamic no");
      removeCommand(markCommand);
      addCommand(unmarkCommand);
    }
  }
  
  public void showScreen(Displayable displayable)
  {
    DisplayHelper.show(display, displayable);
  }
  
  private void showMainCommands()
  {
    // Used while some entry is selected; mark all belongs only to the marked set.
    removeCommand(markAllCommand);
    addCommand(uploadCommand);
    addCommand(addNewCommand);
    addCommand(synchronizeCommand);
    addCommand(unmarkAllCommand);
    addCommand(markRemainingCommand);
    updateActivateCommand();
    addCommand(Commands.exitCommand);
    setCommandListener(this);
    instanceCount += 1;
  }
  
  private void goBackToAlbums()
  {
    // The progress form and the "back_to_album" event run on a new thread, so the caller isn't
    // held while observers react.
    new Thread()
    {
      public void run()
      {
        AlbumListScreen.getMidlet(AlbumListScreen.this).showProgressForm(LocaleStrings.getString(89), LocaleStrings.getString(12));
        session.getAlbumStore().startNotifying();
        session.getAlbumStore().notifyObservers("back_to_album", (Object)null);
      }
    }.start();
  }
  
  public static boolean setCommandsEnabled(AlbumListScreen screen, boolean enabled)
  {
    // Returns the value it set, as an assignment expression does.
    return screen.commandsEnabled = enabled;
  }
  
  public static Command getUploadCommand(AlbumListScreen screen)
  {
    return screen.uploadCommand;
  }
  
  public static ChoiceGroupItem getAlbumList(AlbumListScreen screen)
  {
    return screen.albumList;
  }
  
  public static String[] getSelectedAlbumNames(AlbumListScreen screen, boolean[] flags)
  {
    return screen.getSelectedAlbums(flags);
  }
  
  public static Logger getLog(AlbumListScreen screen)
  {
    return screen.log;
  }
  
  public static Command getSynchronizeCommand(AlbumListScreen screen)
  {
    return screen.synchronizeCommand;
  }
  
  public static OnlineAlbum getMidlet(AlbumListScreen screen)
  {
    return screen.midlet;
  }
  
  public static Command getAddNewCommand(AlbumListScreen screen)
  {
    return screen.addNewCommand;
  }
  
  public static FormScreen getAddAlbumFormOf(AlbumListScreen screen)
  {
    return screen.getAddAlbumForm();
  }
  
  public static Command getMarkAllCommand(AlbumListScreen screen)
  {
    return screen.markAllCommand;
  }
  
  public static Command getMarkRemainingCommand(AlbumListScreen screen)
  {
    return screen.markRemainingCommand;
  }
  
  public static Command getMarkCommand(AlbumListScreen screen)
  {
    return screen.markCommand;
  }
  
  public static void showMarkedCommandsOf(AlbumListScreen screen)
  {
    screen.showMarkedCommands();
  }
  
  public static void showMainCommandsOf(AlbumListScreen screen)
  {
    screen.showMainCommands();
  }
  
  public static Command getUnmarkCommand(AlbumListScreen screen)
  {
    return screen.unmarkCommand;
  }
  
  public static Command getUnmarkAllCommand(AlbumListScreen screen)
  {
    return screen.unmarkAllCommand;
  }
  
  public static void goBackToAlbumsOf(AlbumListScreen screen)
  {
    screen.goBackToAlbums();
  }
  
  public static Command getSkipCommand(AlbumListScreen screen)
  {
    return screen.skipCommand;
  }
  
  public static FormScreen getAddAlbumFormField(AlbumListScreen screen)
  {
    // Returns the cached form without building it, so it is null until getAddAlbumFormOf has run.
    return screen.addAlbumForm;
  }
  
  public static Command getBackCommand(AlbumListScreen screen)
  {
    return screen.backCommand;
  }
  
  public static String getAlbumStatus(AlbumListScreen screen)
  {
    return screen.albumStatus;
  }
  
  public static FormScreen buildErrorFormFor(AlbumListScreen screen, String message)
  {
    return screen.buildErrorForm(message);
  }
  
  public static ChoiceGroupItem getVisibilityChoice(AlbumListScreen screen)
  {
    // Null until the add-album form has been built.
    return screen.visibilityChoice;
  }
  
  public static String setAlbumStatus(AlbumListScreen screen, String status)
  {
    // Returns the status it stored.
    return screen.albumStatus = status;
  }
  
  public static FormScreen getErrorForm(AlbumListScreen screen)
  {
    // Null until buildErrorForm has run.
    return screen.errorForm;
  }
}
