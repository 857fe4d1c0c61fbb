/*
 * Carries out one command from AlbumListScreen away from the UI callback. run compares the command
 * against the screen's commands through its static accessors, and for the add-album and error
 * forms it also checks the displayable. Depending on the match it changes the selection, swaps the
 * screen's command set, shows a form or signals the album store. The screen's commands are
 * switched off at the start of run and back on at the end, and commandAction drops commands while
 * they are off. Store events are always sent as startNotifying followed by notifyObservers with an
 * event name such as "start_upload", "album_sync" or "back_to_album".
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class AlbumCommandThread
  extends Thread
{
  /**
   * command and displayable are the pair passed to commandAction; the displayable matters only for
   * the add-album and error-form branches, which are tested after all command-only branches.
   */
  private final Command command;
  private final Displayable displayable;
  private final AlbumListScreen owner;
  
  public AlbumCommandThread(AlbumListScreen owner, Command command, Displayable displayable)
  {
    this.owner = owner;
    this.command = command;
    this.displayable = displayable;
  }
  
  public void run()
  {
    // Switched back on after the branch chain, so commandAction ignores any command arriving while
    // this one is being handled.
    AlbumListScreen.setCommandsEnabled(owner, false);
    final PhotoboxModel model = owner.session.getAlbumStore();
    if (command == AlbumListScreen.getUploadCommand(owner))
    {
      System.out.println(">>> AlbumList Upload now");
      // flags is sized to the list so getSelectedFlags fills one entry per album, and the selected
      // names come back in list order.
      boolean[] flags = new boolean[AlbumListScreen.getAlbumList(owner).size()];
      AlbumListScreen.getAlbumList(owner).getSelectedFlags(flags);
      String[] albumNames = AlbumListScreen.getSelectedAlbumNames(owner, flags);
      // A failure here is only logged; the upload below still goes ahead.
      try
      {
        model.setTermsAccepted(false);
      }
      catch (Exception e)
      {
        AlbumListScreen.getLog(owner).write("commandAction() #2 Exception: " + e);
      }
      // With nothing selected no upload event is sent; this branch only prints.
      if (albumNames.length > 0)
      {
        model.setUploadAlbums(albumNames);
        model.startNotifying();
        model.notifyObservers("start_upload", null);
      }
      else
      {
        System.out.println("_lAlbums get_lAlbums() get_lAlbums() ");
        System.out.println("_lAlbums get_lAlbums() get_lAlbums() returned? ");
      }
    }
    else if (command == AlbumListScreen.getSynchronizeCommand(owner))
    {
      AlbumListScreen.getLog(owner).write("Synchronize now start");
      // The waiting form and the sync run on a further thread, so run reaches the re-enable step
      // at once rather than after the sync; an IOException is only printed.
      new Thread()
      {
        public void run()
        {
          AlbumListScreen.getLog(owner).write("Change made today");
          AlbumListScreen.getMidlet(owner).showWaitingForm();
          try
          {
            model.startAlbumSync("album_sync");
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
      }.start();
    }
    else if (command == AlbumListScreen.getUploadCommand(owner))
    {
      System.out.println("UPLOAD now start");
      new Thread()
      {
        public void run()
        {
          model.startNotifying();
          model.notifyObservers("start_upload", null);
        }
      }.start();
    }
    else if (command == AlbumListScreen.getAddNewCommand(owner))
    {
      AlbumListScreen.getLog(owner).write("_cmdAddNew");
      // getAddAlbumFormOf builds the add-album form on first use, so from here on
      // getAddAlbumFormField no longer returns null.
      owner.showScreen(AlbumListScreen.getAddAlbumFormOf(owner));
    }
    else if (command == AlbumListScreen.getMarkAllCommand(owner))
    {
      AlbumListScreen.getLog(owner).write("_cmdMarkAll >>>");
      // Each pass sets one more flag and applies the whole array, so after the last pass every
      // entry is selected; on an empty list nothing is applied and the command set isn't changed.
      boolean[] flags = new boolean[AlbumListScreen.getAlbumList(owner).size()];
      for (int i = 0; i < AlbumListScreen.getAlbumList(owner).size(); i++)
      {
        flags[i] = true;
        AlbumListScreen.getAlbumList(owner).setSelectedFlags(flags);
      }
    }
    else if (command == AlbumListScreen.getMarkRemainingCommand(owner))
    {
      AlbumListScreen.getLog(owner).write("_cmdMarkRemaining >>>");
      // Same effect as mark all: every entry ends selected and the command set stays as it was.
      boolean[] flags = new boolean[AlbumListScreen.getAlbumList(owner).size()];
      for (int i = 0; i < AlbumListScreen.getAlbumList(owner).size(); i++)
      {
        flags[i] = true;
        AlbumListScreen.getAlbumList(owner).setSelectedFlags(flags);
      }
    }
    else if (command == AlbumListScreen.getMarkCommand(owner))
    {
      // i counts unselected entries, despite the "allMarked" log text, and m is the list size.
      int i = 0;
      int m = AlbumListScreen.getAlbumList(owner).size();
      AlbumListScreen.getLog(owner).write("_cmdMark");
      // Marks the focused entry, then picks commands by the same rule as itemChanged.
      AlbumListScreen.getAlbumList(owner).setSelectedIndex(AlbumListScreen.getAlbumList(owner).currentIndex, true);
      boolean[] flags = new boolean[m];
      AlbumListScreen.getAlbumList(owner).getSelectedFlags(flags);
      for (int n = 0; n < m; n++) {
        if (!flags[n]) {
          i++;
        }
      }
      AlbumListScreen.getLog(owner).write("allMarked=" + i);
      // Example: three albums, only the focused one now marked, gives flags {true,false,false}, so
      // i = 2 and m = 3. The focused entry is selected, activateState becomes -1 and
      // showMainCommands ends up offering unmark.
      if (i == m)
      {
        AlbumListScreen.getLog(owner).write("all Marked ==albumSize");
        AlbumListScreen.showMarkedCommandsOf(owner);
      }
      else
      {
        AlbumListScreen.getLog(owner).write("all Marked !=albumSize");
        if (AlbumListScreen.getAlbumList(owner).isSelected(AlbumListScreen.getAlbumList(owner).currentIndex))
        {
          AlbumListScreen.getLog(owner).write("all Marked !=albumSize >>>>>1");
          owner.activateState = -1;
          AlbumListScreen.showMainCommandsOf(owner);
        }
        else
        {
          AlbumListScreen.getLog(owner).write("all Marked !=albumSize >>>>>2");
          owner.activateState = 2;
          AlbumListScreen.showMainCommandsOf(owner);
        }
      }
      AlbumListScreen.getLog(owner).write("_cmdMark finished");
    }
    else if (command == AlbumListScreen.getUnmarkCommand(owner))
    {
      // i again counts unselected entries after the focused one has been cleared.
      int i = 0;
      int m = AlbumListScreen.getAlbumList(owner).size();
      AlbumListScreen.getLog(owner).write("_cmdUnMark");
      AlbumListScreen.getAlbumList(owner).setSelectedIndex(AlbumListScreen.getAlbumList(owner).currentIndex, false);
      boolean[] flags = new boolean[m];
      AlbumListScreen.getAlbumList(owner).getSelectedFlags(flags);
      for (int n = 0; n < m; n++)
      {
        System.out.println(AlbumListScreen.getAlbumList(owner).getString(n) + "=" + flags[n]);
        if (!flags[n]) {
          i++;
        }
      }
      AlbumListScreen.getLog(owner).write("allMarked=" + i);
      // Example: three albums where only the focused one was marked; after unmarking all flags are
      // false, i = 3 = m, and the marked command set replaces the main one.
      if (i == m)
      {
        AlbumListScreen.getLog(owner).write("all Marked ==albumSize");
        AlbumListScreen.showMarkedCommandsOf(owner);
      }
      else
      {
        AlbumListScreen.getLog(owner).write("all Marked !=albumSize");
        if (AlbumListScreen.getAlbumList(owner).isSelected(AlbumListScreen.getAlbumList(owner).currentIndex))
        {
          AlbumListScreen.getLog(owner).write("all Marked !=albumSize >>>>>1");
          owner.activateState = -1;
          AlbumListScreen.showMainCommandsOf(owner);
        }
        else
        {
          AlbumListScreen.getLog(owner).write("all Marked !=albumSize >>>>>2");
          owner.activateState = 2;
          AlbumListScreen.showMainCommandsOf(owner);
        }
      }
      AlbumListScreen.getLog(owner).write("_cmdUnMark finished");
    }
    else if (command == AlbumListScreen.getUnmarkAllCommand(owner))
    {
      AlbumListScreen.getLog(owner).write("_cmdUnmarkAll");
      // activateState is set to 2 before showMarkedCommands so that its updateActivateCommand call
      // offers mark rather than unmark.
      boolean[] flags = new boolean[AlbumListScreen.getAlbumList(owner).size()];
      for (int i = 0; i < AlbumListScreen.getAlbumList(owner).size(); i++) {
        flags[i] = false;
      }
      AlbumListScreen.getAlbumList(owner).setSelectedFlags(flags);
      owner.activateState = 2;
      AlbumListScreen.showMarkedCommandsOf(owner);
      AlbumListScreen.getLog(owner).write("_cmdUnmarkAll finished");
    }
    else if (command == Commands.exitCommand)
    {
      // Exit returns to the albums view through goBackToAlbums, which shows a progress form and
      // sends "back_to_album" on its own thread.
      AlbumListScreen.goBackToAlbumsOf(owner);
    }
    else if (command == AlbumListScreen.getSkipCommand(owner))
    {
      AlbumListScreen.getLog(owner).write("SELECT ALBUM (c == _cmdSkip");
      AlbumListScreen.getLog(owner).write("_fAlbumSyncWaiting _cmdSkip get_lAlbums()");
      model.startNotifying();
      model.notifyObservers("back_to_album", null);
      AlbumListScreen.getLog(owner).write("_fAlbumSyncWaiting _cmdSkip get_lAlbums() returned? ");
    }
    else if (displayable == AlbumListScreen.getAddAlbumFormField(owner))
    {
      // Reached only when the command matched none of the list-screen commands above, so back and
      // OK here come from the add-album form.
      AlbumListScreen.getLog(owner).write(">>>>>> _fAddAlbum");
      if (command == AlbumListScreen.getBackCommand(owner))
      {
        AlbumListScreen.getLog(owner).write("........................CMD_BACK  in AlbumList Class ...........................");
        // Back doesn't show the list directly; it sends "album_sync" to the store.
        model.startNotifying();
        model.notifyObservers("album_sync", null);
      }
      else if (command == Commands.okCommand)
      {
        AlbumListScreen.getLog(owner).write(">>>>>> _fAddAlbum status =" + AlbumListScreen.getAlbumStatus(owner));
        // The progress form is shown before the name is checked, and both error paths below
        // replace it with an error form.
        AlbumListScreen.getMidlet(owner).showProgressForm(LocaleStrings.getString(53), LocaleStrings.getString(24));
        String albumName = ((TextFieldItem)AlbumListScreen.getAddAlbumFormField(owner).getItem(0)).getString();
        // An empty name shows a confirmation and then the error form with the same message; no
        // album is added.
        if (albumName.equals(""))
        {
          AlbumListScreen.getMidlet(owner).showConfirmation(LocaleStrings.getString(15), LocaleStrings.getString(149), AlbumListScreen.getAddAlbumFormField(owner));
          owner.showScreen(AlbumListScreen.buildErrorFormFor(owner, LocaleStrings.getString(149)));
        }
        else
        {
          AlbumListScreen.getLog(owner).write(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Here Sam");
          // containsAlbum ignores case, so "inbox" is refused when "Inbox" is listed; it checks
          // the list screen's albumNames, not the store.
          if (!owner.containsAlbum(owner.albumNames, albumName))
          {
            AlbumListScreen.getLog(owner).write("Sam album not exist");
            // Index 0 is the first visibility entry built in getAddAlbumForm and maps to
            // "Private"; any other index maps to "Public".
            int visibility = AlbumListScreen.getVisibilityChoice(owner).getSelectedIndex();
            AlbumListScreen.getLog(owner).write("_albumStatus =" + visibility);
            if (visibility == 0) {
              AlbumListScreen.setAlbumStatus(owner, "Private");
            } else {
              AlbumListScreen.setAlbumStatus(owner, "Public");
            }
            AlbumListScreen.getLog(owner).write("AlbumList status >>>>>>>>>>>>" + AlbumListScreen.getAlbumStatus(owner));
            model.addAlbum(albumName, AlbumListScreen.getAlbumStatus(owner));
            model.startNotifying();
            model.notifyObservers("album_sync", null);
          }
          else
          {
            AlbumListScreen.getLog(owner).write("Sam album already exist");
            owner.showScreen(AlbumListScreen.buildErrorFormFor(owner, LocaleStrings.getString(160)));
          }
        }
      }
    }
    else if ((displayable == AlbumListScreen.getErrorForm(owner)) && (command == Commands.okCommand))
    {
      // OK on the current error form goes back to the cached add-album form, which keeps the text
      // it held.
      AlbumListScreen.getMidlet(owner).showScreen(AlbumListScreen.getAddAlbumFormOf(owner));
    }
    // Reached after whichever branch ran, including commands that matched nothing.
    AlbumListScreen.setCommandsEnabled(owner, true);
    AlbumListScreen.getLog(owner).write("displayable command action thread ready");
  }

  public static AlbumListScreen getOwner(AlbumCommandThread thread)
  {
    return thread.owner;
  }
}
