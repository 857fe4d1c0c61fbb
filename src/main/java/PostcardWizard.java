/*
 * Runs a step-by-step postcard flow: pick a picture source, preview it with a theme, enter a
 * message, choose or type an address, confirm the price, then upload while showing progress. Each
 * step is a state number passed to showState, which shows that step's screen and then records the
 * number in state. commandAction maps the command on each screen to the next state. Most screens
 * are built on first use and kept in fields, while the address list, address form and upload form
 * are rebuilt. Slow work runs on new threads that call back into this wizard. The model
 * postcardService receives the chosen picture, theme, message and address, and reports upload
 * progress to onEvent.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class PostcardWizard implements ActionHost, MediaControls, ResultListener, CommandListener
{
  private Logger log;
  
  /**
   * Step numbers used by showState and stored in state. seek and performAction accept any int, and
   * a value not listed here only overwrites state.
   */
  private final static int 
    INIT_STATE = 0, 
    SELECT_MEMORY = 21, 
    SHOW_PICTURE = 23, 
    SELECT_THEME = 24, 
    INPUT_MESSAGE = 25,
    SELECT_ADDRESS_SOURCE = 26,
    SELECT_ADDRESS_CONTACT = 27,
    INPUT_ADDRESS = 28,
    CONFIRM_ADD = 29,
    CONFIRM_SEND = 30,
    SEND_POSTCARD = 31,
    POSTCARD_HAS_BEEN_SENT = 32,
    IMAGE_CAPTURE = 50;
  
  /**
   * Maps the Integer key that themeList.append returns to a theme id string. It is filled once,
   * when the theme list is first built.
   */
  private Hashtable themeNames;
  
  private OnlineAlbum album;
  private PhotoboxModel postcardService;
  private CameraCapture imageCapture;
  private ImagePreviewCanvas pictureStore;
  private ListScreen sourceList;
  private ListScreen themeList;
  private ListScreen addressSourceList;
  private ListScreen addressList;
  private FormScreen messageForm;
  private FormScreen addressForm;
  private FormScreen confirmForm;
  private FormScreen confirmSendForm;
  private FormScreen statusForm;
  private FormScreen uploadStatusForm;
  /**
   * Gauge on the current upload form. It stays null until the first SEND_POSTCARD, so onEvent
   * ignores any progress reported before then.
   */
  private ProgressGauge progressGauge;
  
  private Display display;
  private String productId;
  
  /**
   * Last step passed to showState. It is written after the switch, so during a case it still holds
   * the previous step, which INPUT_ADDRESS depends on.
   */
  private int state;
  /**
   * 40 for a memory card picture and 41 for a camera picture, set by SELECT_MEMORY and
   * IMAGE_CAPTURE. SHOW_PICTURE branches on it and getFlag returns it.
   */
  private int sourceType;
  /**
   * True while the address comes from the phonebook. SELECT_ADDRESS_SOURCE clears it and
   * SELECT_ADDRESS_CONTACT sets it, and both OK and Exit on the address form pick their next step
   * from it.
   */
  private boolean addressFromContacts;
  private ProgressGauge statusGauge;
  /**
   * Last address that passed validation on the address form. It is handed to saveContactInfo if
   * the user agrees on the confirm screen.
   */
  private Address postalAddress;
  private MediaGalleryScreen2 photoSelector;
  private Command cancelCommand;
  
  /**
   * Only wires up collaborators; no screen is built or shown until start is called.
   */
  public PostcardWizard(OnlineAlbum album, PhotoboxModel model) {
    this.album = album;
    this.postcardService = model;
    // Registering here routes the model's postcard progress to onEvent.
    postcardService.addObserver(this);
    log = Logger.getLogger("PostcardWizard");
    log.setLevel(LogLevel.DEFAULT);
    display = Display.getDisplay(album);
    themeNames = new Hashtable();
    imageCapture = new CameraCapture();
    cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    // The postcard product of the setup data: its themes and its price.
    productId = "postcard";
  }
  
  public PhotoboxModel getPresenter() {
    return postcardService; 
  }
  
  public OnlineAlbum getOnlineAlbum() {
    return album;
  }

  /* MediaControls and ActionHost, delegated to the methods of the wizard */
  public PhotoboxModel getAlbum() { return getPresenter(); }

  public PhotoboxModel getAlbumStore() { return getPresenter(); }

  public void refresh() { start(); }

  /**
   * play does not upload anything; it only stores the wizard's state in the model through
   * sendPostcard.
   */
  public void play() { sendPostcard(); }

  public void pause() { resetPhotoSelector(); }

  public void seek(int where) { showState(where); }

  public void performAction(int action) { showState(action); }

  public int getPosition() { return getState(); }

  public Image getCover() { return getIcon(); }

  public int getFlag() { return getSourceType(); }

  public Display getDisplayController() { return display; }

  public CommandListener getHandler() { return this; }

  public void start(){
    showState(INIT_STATE);
  }
  
  /**
   * Saves the controller index, current step, picture source and address flag in the model. The
   * upload itself is started only by SEND_POSTCARD.
   */
  public void sendPostcard(){
    postcardService.savePostcardState(album.getControllerIndex(),
        getState(),
        getSourceType(), isAddressFromContacts());
  }
  
  public void resetPhotoSelector() {
    photoSelector = null;
  }
  
  /**
   * Dispatches on which cached screen raised the command and turns its command into the next step.
   * Commands from any other displayable are ignored.
   */
  public void commandAction(Command command, Displayable displayable) {
    if (displayable == sourceList) {
      
      if (command == ListScreen.selectCommand) {
        int selectedIndex = sourceList.getSelectedIndex();
        // Index 0 is the Memory entry of getSourceList; index 1 leads to camera capture.
        if (selectedIndex == 0) {
            showState(SELECT_MEMORY);
        } else if (selectedIndex == 1) {
            showState(IMAGE_CAPTURE);
        }
      } else if (command == Commands.exitCommand) {
        album.showMainMenu();
      }

    }else if (displayable == themeList) {
      if (command == ListScreen.selectCommand) {
        // themeNames maps the list key returned by append to the theme id.
        setTheme((String)themeNames.get(new Integer(themeList.getSelectedIndex())));
        showState(SHOW_PICTURE);
      } else if (command == Commands.exitCommand) {
        // Exit goes back to the preview and keeps the theme already set.
        showState(SHOW_PICTURE);
      }
      
    } else if (displayable == messageForm) {
      if (command == Commands.okCommand) {
        // Items 0 to 2 are caption, message and sender, in the order getMessageForm appends them.
        String pcCaption = ((TextFieldItem) messageForm.getItem(0)).getString();
        String message = ((TextFieldItem) messageForm.getItem(1)).getString();
        String from = ((TextFieldItem) messageForm.getItem(2)).getString();
        postcardService.setPostcardDetails(pcCaption, message, from);
        showState(SELECT_ADDRESS_SOURCE);
      } else if (command == Commands.exitCommand) {
        showState(SHOW_PICTURE);
      }
      
    } else if (displayable == addressSourceList) {
      if (command == ListScreen.selectCommand) {
        if(addressSourceList.getSelectedIndex() == 0){
          showState(SELECT_ADDRESS_CONTACT);
        }else{
          showState(INPUT_ADDRESS);
        }        
      } else if (command == Commands.exitCommand) {
        showState(INPUT_MESSAGE);
      }        
      
    } else if (displayable == addressList) {
      if (command == ListScreen.selectCommand) {
        showState(INPUT_ADDRESS);             
      } else if (command == Commands.exitCommand) {
        showState(SELECT_ADDRESS_SOURCE);
      } 
      
    } else if(displayable == addressForm){
      if (command == Commands.okCommand) {
        // Name, house, street and city (items 0, 1, 2 and 4) are required. The first empty one is
        // reported in a two-second alert and the form stays open. Postal code and country (items 3
        // and 5) may be empty.
        String sName = ((TextFieldItem) addressForm.getItem(0)).getString();
        String sHouse = ((TextFieldItem) addressForm.getItem(1)).getString();
        String sStreet = ((TextFieldItem) addressForm.getItem(2)).getString();
        String sCity = ((TextFieldItem)addressForm.getItem(4)).getString();     
        
        if(sName ==  null || sName.equals("")){
          showAlert("Error", "Input for name required!", addressForm, AlertType.ERROR);
        }else if(sHouse == null || sHouse.equals("")){
          showAlert("Error", "Input for house name/Number required!", addressForm, AlertType.ERROR);
        }else if(sStreet == null || sStreet.equals("")){
          showAlert("Error", "Input for street required!", addressForm, AlertType.ERROR);
        }else if(sCity == null || sCity.equals("")){
          showAlert("Error", "Input for city required!", addressForm, AlertType.ERROR);
        }else{
          postalAddress = new Address();
          postalAddress.setName(sName);
          postalAddress.setHouse(sHouse);
          postalAddress.setStreet(sStreet);
          postalAddress.setPostalCode(((TextFieldItem) addressForm.getItem(3)).getString());
          postalAddress.setCity(sCity);
          postalAddress.setCountry(((TextFieldItem) addressForm.getItem(5)).getString());
            
          postcardService.setPostcardContact(postalAddress);            
            
          // An address taken from the phonebook skips the offer to save it as a new contact.
          if(addressFromContacts){              
            showState(CONFIRM_SEND);
          }else{
            showState(CONFIRM_ADD);
          }            
        }          
      } else if (command == Commands.exitCommand) {
        if(addressFromContacts){
          showState(SELECT_ADDRESS_CONTACT);
        }else{
          showState(SELECT_ADDRESS_SOURCE);
        }          
      } 
      
    } else if (displayable == confirmForm) {
      if (command == Commands.selectCommand) {
        // Select also stores the address as a contact; either choice goes on to the price
        // confirmation.
        showState(CONFIRM_SEND);
        postcardService.saveContactInfo(postalAddress, false);
      } else if (command == Commands.dismissCommand) {
        showState(CONFIRM_SEND);          
      }
            
    } else if(displayable == confirmSendForm) {
      if (command == Commands.sendCommand){
        showState(SEND_POSTCARD);
      } else if (command == Commands.cancelCommand) {
        // Cancel re-enters INPUT_ADDRESS with CONFIRM_SEND as the previous step, so getAddressForm
        // returns the existing form with the values already typed.
        showState(INPUT_ADDRESS);          
      }
      
    } else if(displayable == uploadStatusForm) {
      if (command == Commands.cancelCommand) {            
       // On a new thread, so commandAction returns at once: shows a closing screen, cancels the
       // model's upload queue, then goes back to the price confirmation.
       Thread thread = new Thread(new Runnable() {
          
         private final PostcardWizard wizard; 
         
         {
           wizard = PostcardWizard.this;
         }
         
         public void run(){            
           FormScreen closingForm = new FormScreen("Upload Status");
           closingForm.append(new ProgressGauge("Please wait: Closing connection.", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
           
           wizard.album.showScreen(closingForm);
           
           wizard.postcardService.cancelQueue();
           
           wizard.showState(CONFIRM_SEND);
         }       
       });
       
       thread.setPriority(Thread.MAX_PRIORITY);
       thread.start();    
      }
     
    }
    
    else if(displayable == statusForm) {
      // Asks the preview to skip its loading, on a separate thread.
      if (command == cancelCommand) {
        Thread thread = new Thread(new Runnable() {
          
          public void run(){            
            pictureStore.skipLoading();
          }       
        });
        
        thread.start();        
      }
    }
    
  }

  /**
   * Handles only postcard_progress events, and only once an upload form exists; the value must be
   * an Integer percentage. For example, 45 relabels the gauge "Sending postcard 45%", and exactly
   * 100 moves on to POSTCARD_HAS_BEEN_SENT.
   */
  public void onEvent(Notifier notifier, String key, Object value) {
    
    if(key.equals("postcard_progress")){
      
      if(progressGauge != null){
        int progress = ((Integer) value).intValue();
        
        updateProgress(progress);
        
        if(progress == 100){
          showState(POSTCARD_HAS_BEEN_SENT);          
        }
      }
    }
  }
  
  /**
   * Shows the screen for the given step and then records it in state. Several steps hand their
   * work to a new thread, so their screen may appear after showState has returned.
   */
  public void showState(int state) {
    switch (state) {
      case INIT_STATE: {   
        log.debug("INIT_STATE");
        // Built on each start, so the preview carries the commands of the current language and
        // starts with no theme.
        pictureStore = new ImagePreviewCanvas(this, log, 1, new Command[] { new Command("Theme", Command.SCREEN, 2), Commands.okCommand, Commands.exitCommand });
        // Id "1" is the one getThemeList registers for the No Theme entry.
        setTheme("1");
        album.showScreen(getSourceList());
        break;
      }
      
      case SELECT_MEMORY: {

        log.debug("SELECT_MEMORY");
        sourceType = 40; // picture comes from the memory card

        // One selector is reused until resetPhotoSelector. It loads its cards on a new thread when
        // it is made; later visits show it again.
        if (photoSelector == null) {
          this.photoSelector = AlbumViewFactory.createSelector(this);
            
          Thread thread = new Thread(photoSelector);
          thread.start();
        } else {
          show(photoSelector);
        }
        break;
      }
      
      case SHOW_PICTURE: {
        log.debug("SHOW_PICTURE");
        // Coming back from the theme list, the preview is shown straight away. Otherwise the
        // cancellable status form covers loading: a memory card picture takes its file name from
        // the selector, and for any other source the preview starts loading.
        Thread thread = new Thread() {
            
          private final PostcardWizard wizard; 
            
          {
            wizard = PostcardWizard.this;
          }
            
          public void run() {
            if (wizard.display.getCurrent() == wizard.themeList) {
              wizard.album.showScreen(wizard.pictureStore);
            } else {
              wizard.album.showScreen(wizard.getStatusForm(true)); // true adds the cancel command
                  
              if (wizard.sourceType == 40){
                wizard.setPictureCaption(wizard.photoSelector.getSelectedName());
              }else {
                wizard.pictureStore.startLoading();
              }
            }
          }
        };
            
            thread.start();
            break;
    }
      case SELECT_THEME: {
        log.debug("SELECT_THEME");
        album.showScreen(getThemeList());
        break;
      }
      
      case INPUT_MESSAGE: {
        log.debug("INPUT_MESSAGE");
        album.showScreen(getMessageForm());
        break;
      }
      
      case SELECT_ADDRESS_SOURCE: {
        log.debug("SELECT_ADDRESS_SOURCE");
        // Cleared here so the address form's Exit later returns to this list rather than to the
        // contact list.
        addressFromContacts = false;
        album.showScreen(getAddressSourceList());
        break;
      }
      
      case SELECT_ADDRESS_CONTACT: {
        log.debug("SELECT_ADDRESS_CONTACT");
        // The status form stays up while a new thread reads the contact names and then shows the
        // list.
        album.showScreen(getStatusForm(false));
        
        addressFromContacts = true;
        
        Thread thread = new Thread(new Runnable() {
          
          private final PostcardWizard wizard; 
          
          {
            wizard = PostcardWizard.this;
          }
          
          public void run() {
            
            wizard.album.showScreen(wizard.createAddressList());
      
          }
        });
        
        thread.start();
        break;
      }
      
      case INPUT_ADDRESS: {    
        // Read before showState overwrites state. It tells getAddressForm whether the user is
        // coming back from a confirm screen.
        final int previousState = this.state;
  
        // Phonebook path: looks up the contact on a new thread, using the label of the selected
        // row as the contact name. The break skips the manual path below.
        if(addressFromContacts){
          Thread thread = new Thread(new Runnable() {
  
              private final int savedState;
              private final PostcardWizard wizard; 
            
              {
                wizard = PostcardWizard.this;
                savedState = previousState;
              }
            
              public void run() {
                wizard.album.showScreen(wizard.getAddressForm(savedState, wizard.addressList.getLabel(wizard.addressList.getSelectedIndex())));
              }
            });
          
          thread.start();
          break;   
        }
        album.showScreen(getAddressForm(previousState, null));
      }
      break;
      
      case CONFIRM_ADD: {
        album.showScreen(getConfirmForm());
        break;
      }
      
      case CONFIRM_SEND: {
        album.showScreen(getConfirmSendForm());
        break;
      }
      
      case SEND_POSTCARD: {
        // true forces a fresh upload form, so the gauge starts again at 0% on every send before
        // the model queues the upload.
        album.showScreen(getUploadStatusForm(true));
        postcardService.queueUploadTask();
        break;
      }
      
      case POSTCARD_HAS_BEEN_SENT: {
        UploadTask task = new UploadTask(this);
        Thread thread = new Thread(task);
        thread.start();
        postcardService.createPostcard();
        break;
      }
      
      case IMAGE_CAPTURE:{
        log.debug("IMAGE_CAPTURE");  
        
        sourceType = 41; // picture comes from the camera
        
        // An empty manufacturer starts capture on this thread. The default manufacturer starts it
        // on a new thread behind the status form. Any other value shows no new screen and only
        // sets sourceType.
        if (OnlineAlbum.phoneManufacturer.equals("")) {
          show(imageCapture);
          imageCapture.startCapture();
        } else if(OnlineAlbum.phoneManufacturer.equals(OnlineAlbum.defaultManufacturer)){
          
          album.showScreen(getStatusForm(false));
          
          Thread thread = new Thread() {
              
            private final PostcardWizard wizard; 
              
            {
              wizard = PostcardWizard.this;
            }
              
            public void run() {
              wizard.imageCapture.startCapture();
              wizard.show(wizard.imageCapture);
            }
          };
          
          thread.start();
        }       
        break;
      }
      
      default:
        break;
    }

    // Written for every value, including ones the switch does not handle.
    this.state = state;
  }

  public int getState() { return state; }

  public String getTitle(){
    return LocaleStrings.getString(150); 
  }
  
  /**
   * Returns null if the image cannot be read.
   */
  public Image getIcon() {
    Image result = null;
    
    try {
      result = Image.createImage("/printandpost_unfocused.png");
    } catch (IOException e) {
      log.error("getIcon() IOException: " + e);
    }
    
    return result;
  }

  public void show(Displayable destination) {
    album.showScreen(destination);
  }

  public String getProductId() { return productId; }
  
  /**
   * The alert closes after two seconds and then shows nextScreen.
   */
  public void showAlert(String title, String message, Displayable nextScreen, AlertType alertType) {
    final AlertScreen alert = new AlertScreen(title, message, null, alertType);
    alert.setTimeout(2000);
    
    AlertScreen.showAlert(display, alert, nextScreen);
  }
  
  /**
   * Keeps preview and model in step: the preview gets the name as its image URL and the model
   * records it as the postcard file.
   */
  public void setPictureCaption(String name) {
    pictureStore.setImageUrl(name);
    postcardService.setPostcardFile(name);
  }
  
  /**
   * Same pairing for raw image bytes: the model stores them and the preview displays them.
   */
  public void setPicture(byte[] data) {
    postcardService.setPostcardData(data);
    pictureStore.setImageData(data);
  }

  /**
   * Applies the theme to both the preview and the model, so what is shown matches what gets sent.
   */
  public void setTheme(String themeId) {
    log.debug("setTheme(), themeID="+themeId);
    pictureStore.setTheme(themeId);
    postcardService.setPostcardTheme(themeId);
  }
  
  public int getSourceType() {
    return sourceType;
  }
  
  public boolean isAddressFromContacts() {
    return addressFromContacts;
  }
  
  /**
   * For example, 45 sets the gauge to 45 and the label to "Sending postcard 45%".
   */
  private void updateProgress(int progress) {
    progressGauge.setValue(progress);
    progressGauge.setLabel("Sending postcard " + progress + "%");
  }
  
  /**
   * Built once. If an image fails to load its icon stays null and the entry is still added. Only
   * the Memory entry is appended here.
   */
  private ListScreen getSourceList() {
    if (sourceList == null) {
      sourceList = new ListScreen("Select Source", Choice.IMPLICIT);
      
      Image image = null;
      Image cameraImage = null;

      try {
        image = Image.createImage("/mem_card_small.png");
        cameraImage = Image.createImage("/camera.png");
      } catch (IOException e) {
        this.log.error("get_lImageSource(), IOException: " + e);
      }
      
      sourceList.append("Memory", image);
      sourceList.setListCommand(ListScreen.selectCommand);
      sourceList.addCommand(Commands.exitCommand);      
      sourceList.setCommandListener(this);      
    }
    
    return sourceList;
  }
  
  /**
   * Built once. Starts with No Theme (id "1"), then adds one row per theme the model returns for
   * productId. An IOException stops adding rows, but the commands are still set.
   */
  private ListScreen getThemeList() {

    if (themeList == null) {
      themeList = new ListScreen("Select Theme", Choice.IMPLICIT);
           
      try {
        Image noImage = Image.createImage("/Notheme.PNG");
        int key = themeList.append("No Theme", noImage);
        themeNames.put(new Integer(key), "1");
        
        Vector themeData = postcardService.getThemes(productId);
        int size = themeData.size();
            
        for (int i = 0; i < size; i++) {
          // Each theme is a String array: index 1 is the id, 2 the display name and 4 a Base64
          // image, scaled to a 25 by 20 thumbnail.
          String[] theme = (String[]) themeData.elementAt(i);
          byte[] raw = Base64Coder.decode(theme[4]);
          Image unscaled = Image.createImage(raw, 0, raw.length);
          Image thumbnail = ImageScaler2.scale(unscaled, 25, 20);
              
          key = themeList.append(theme[2], thumbnail);
          themeNames.put(new Integer(key), theme[1]);
        }
        
        // Hashtable.contains searches values, so Orange is added only when no theme with id "4"
        // came from the model.
        if (!themeNames.contains("4")) {
          Image swatch = Image.createImage(25, 20);
          Graphics g = swatch.getGraphics();
          g.setColor(244,124,31);
          g.fillRect(0,0,25,20);
          key = themeList.append("Orange", swatch);
          themeNames.put(new Integer(key),"4");
        }
      } catch (IOException e) {
        this.log.error("get_lTheme(), IOException: "+e);
      }
 
      themeList.setListCommand(ListScreen.selectCommand);
      themeList.addCommand(Commands.exitCommand);
      themeList.setCommandListener(this);
    }
    
    return themeList;
  }
    
  private FormScreen getMessageForm() {
    if (messageForm == null) {
      messageForm = new FormScreen("Message");
      messageForm.append(new TextFieldItem("Picture caption:", "", 20, TextField.ANY));
      messageForm.append(new TextFieldItem("Message:", "", 250, TextField.ANY));
      messageForm.append(new TextFieldItem("From:", "", 30, TextField.ANY));

      messageForm.addCommand(Commands.okCommand);
      messageForm.addCommand(Commands.exitCommand);
      messageForm.setCommandListener(this);
    }
    
    return messageForm;
  }
  
  /**
   * Built once. Row 0 is Phonebook and row 1 is Create new, matching the index test in
   * commandAction.
   */
  private ListScreen getAddressSourceList() {
    if (addressSourceList == null) {
      log.debug("get_fAddressSource(), create.");
      
      addressSourceList = new ListScreen("Address Source", Choice.IMPLICIT);        
      Image phoneBook = null;
      Image create = null;
      
      try {
        phoneBook = Image.createImage("/phonebook_unfocused.png");
        create = Image.createImage("/createnew_unfocused.png");
      } catch(IOException e) {
        log.error("Image could not be read!");
      }        
      
      addressSourceList.append("Phonebook", phoneBook);
      addressSourceList.append("Create new", create);
      addressSourceList.setListCommand(ListScreen.selectCommand);
      addressSourceList.addCommand(Commands.exitCommand);       
      addressSourceList.setCommandListener(this);               
    }
    
    return addressSourceList;  
  }
  
  /**
   * Rebuilt on every visit from the model's contact names, and returns null when the model has
   * none to give. With zero names the list has only Exit, since the select command is set only
   * when rows exist.
   */
  private ListScreen createAddressList() {
    addressList = new ListScreen("Addresses Found", Choice.IMPLICIT);
    Vector addresses = postcardService.getContactNames();      
    
    if(addresses == null){
      return null;
    }
    
    final int size = addresses.size();
    
    for (int i = 0; i < size; i++) {
      String address = (String) addresses.elementAt(i);
      
      addressList.append(address, (Image) null);    
    }
    
   
    addressList.addCommand(Commands.exitCommand);
        
    if(size > 0){
      addressList.setListCommand(ListScreen.selectCommand); 
    }
    
    addressList.setCommandListener(this);
    return addressList;         
  }
  
  /**
   * Coming back from CONFIRM_ADD or CONFIRM_SEND it returns the existing form untouched. Otherwise
   * it shows the status form and builds a new form, filled from the phonebook contact when
   * addressFromContacts is set. It returns null if that contact is not found.
   */
  private FormScreen getAddressForm(int previousState, String contactName){
    if(previousState == CONFIRM_ADD ||  previousState == CONFIRM_SEND){
      return addressForm;
    }
    
    album.showScreen(getStatusForm(false));
    addressForm = null;  // drop the previous form before building a new one
    System.gc();
    addressForm = new FormScreen("Input Address");
    Address address = new Address();
    
    if(addressFromContacts){        
      address = postcardService.getContactInfo(contactName);
      if(address == null){
          return null;
      }
    }

    // The append order fixes the indexes read in commandAction: 0 name, 1 house, 2 street, 3
    // postal code, 4 city, 5 country. Starred labels mark the fields commandAction requires.
    addressForm.append(new TextFieldItem("Name*", address.getName(), 50, TextField.ANY));    
    addressForm.append(new TextFieldItem("House Name/Number*", address.getHouse(), 50, TextField.ANY));    
    addressForm.append(new TextFieldItem("Street*", address.getStreet(), 50, TextField.ANY));    
    addressForm.append(new TextFieldItem("Postal Code", address.getPostalCode(), 50, TextField.ANY));    
    addressForm.append(new TextFieldItem("City*", address.getCity(), 50, TextField.ANY));    
    addressForm.append(new TextFieldItem("Country", address.getCountry(), 50, TextField.ANY));

    addressForm.addCommand(Commands.okCommand);
    addressForm.addCommand(Commands.exitCommand);    
    addressForm.setCommandListener(this);
    
    return addressForm;
  }
  
  private FormScreen getConfirmForm() {
    if (confirmForm == null) {    
      confirmForm = new FormScreen("Address");
      confirmForm.addCommand(Commands.selectCommand);
      confirmForm.addCommand(Commands.dismissCommand);      
      confirmForm.append(new TextLabel("", "Do you want to add this contact to your phonebook?"));
      confirmForm.setCommandListener(this);
    }

    return confirmForm;
  }
  
  /**
   * Built once, so the price text reflects the model's value at the first visit.
   */
  private FormScreen getConfirmSendForm() {
    if (confirmSendForm == null) {
      confirmSendForm = new FormScreen("Confirm Send");
      confirmSendForm.addCommand(Commands.sendCommand);
      confirmSendForm.addCommand(Commands.cancelCommand);      
      confirmSendForm.append(new TextLabel("", "Sending this postcard will cost you \u00A3" + postcardService.getAlbumField(productId) +
        " + data charges (depending on data plan). \nPlease check the 'Online help' option in the main menu for further information."));
      confirmSendForm.setCommandListener(this);
    }
    
    return confirmSendForm;
  }
    
  private FormScreen getStatusForm(boolean cancellable) {
    // Built once. cancellable adds cancelCommand, and on reuse false removes it.
    if(statusForm == null){
      statusGauge = new ProgressGauge(" Loading...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
      statusForm = new FormScreen("Status");
      // Spacer height is half the form height minus 20; for example, a height of 200 gives 80.
      statusForm.append(new Spacer(10, (statusForm.getHeight()/2) - 20));
      statusForm.append(statusGauge);     
      statusForm.setCommandListener(this);
      if(cancellable){
        statusForm.addCommand(cancelCommand);
      }
    }else{      
      if(cancellable){
        statusForm.addCommand(cancelCommand);
      }else{
        statusForm.removeCommand(cancelCommand);
      }
    }
    
    return statusForm;
  }
  
  /**
   * build true always replaces both the form and progressGauge, so updateProgress then targets the
   * new gauge.
   */
  public FormScreen getUploadStatusForm(boolean build)
  {
      if(uploadStatusForm == null || build){
        progressGauge = new ProgressGauge("Sending postcard 0%", false, 100, 0);
        uploadStatusForm = new FormScreen("Status");    
        uploadStatusForm.addCommand(Commands.cancelCommand);
        uploadStatusForm.setCommandListener(this);
        uploadStatusForm.append(new Spacer(10, (uploadStatusForm.getHeight()/2) - 20));
        uploadStatusForm.append(progressGauge);              
      }
       
       return uploadStatusForm;
  }  
}
