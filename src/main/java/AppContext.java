/*
 * Runs one command from the controller's screens on its own thread, choosing the work first by
 * which controller form raised it and then by which command it was. It clears
 * controller.commandsEnabled on entry and sets it again on exit, so commandAction drops new
 * commands while a run is in progress. Work handed to further threads, such as upload starts or
 * the upgrade request, may still be running after the flag is set again. All state it touches
 * lives in package fields of PhotoAlbumController, and most branches end by showing a freshly
 * built form or calling setState.
 */
import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * commandAction creates one of these for each command it accepts; the three fields fix which
 * screen and command this run handles.
 */
public final class AppContext extends Thread
{
  private final Displayable displayable;
  private final Command command;
  private final PhotoAlbumController controller;

  public AppContext(PhotoAlbumController controller0,
                    Displayable displayable0, Command command0)
  {
    controller = controller0;
    displayable = displayable0;
    command = command0;
  }

  public void run()
  {
    // Cleared first so that commandAction returns at once for any command that arrives before the
    // matching reset at the end of run.
    controller.commandsEnabled = false;

    if (displayable == controller.deleteConfirmForm)
    {
      controller.logger.debug("delete a Selected File");

      if (command == Commands.pauseCommand)
      {
        // On the delete-confirmation form, pauseCommand is passed on to a RefreshThread started
        // with this context.
        new RefreshThread(this).start();
      }
      else if (command == Commands.goBackCommand)
      {
        // goBackCommand leaves the deletion undone and returns to state 0, where the album view is
        // set up again or created.
        controller.setState(0);
      }
    }

    // This starts a new if/else chain after the delete-form check; a displayable matches at most
    // one of the forms, so only one branch runs.
    if (displayable == controller.confirmForm)
    {
      if (command == Commands.openCommand)
      {
        controller.onlineAlbum.showProgressForm(LocaleStrings.getString(89),
                                                LocaleStrings.getString(12));
        // deleteSentImages removes files with status 23, drops the album view and ends with
        // setState(0), so the progress form shown above stays up until that view is ready.
        controller.deleteSentImages();
      }
      else if (command == Commands.homeCommand)
      {
        new ResetThread(this).start();
      }
    }
    else if (displayable == controller.albumSelectForm)
    {
      // Terms are recorded as accepted before the album check. The checked names go to
      // setUploadAlbums before startUpload; with no album checked, a notice leads back to a freshly
      // built selection form.
      if (command == controller.uploadCommand)
      {
        // The flags array must be sized to the current item count before getSelectedFlags fills
        // it; getSelectedNames then maps each true entry to its album name.
        boolean flags[] = new boolean[controller.albumChoice.size()];
        controller.albumChoice.getSelectedFlags(flags);

        String names[] = controller.getSelectedNames(flags);

        try
        {
          controller.albumStore.setTermsAccepted(true);
        }
        catch (Exception e)
        {
          controller.logger.debug("commandAction() #2 Exception: " + e);
        }

        if (names.length > 0)
        {
          controller.albumStore.setUploadAlbums(names);
          controller.startUpload();
        }
        else
        {
          controller.onlineAlbum.showConfirmation(LocaleStrings.getString(15),
                        LocaleStrings.getString(127), controller.buildAlbumSelectForm());
        }
      }
      else if (command == controller.startUploadCommand)
      {
    	// startUpload runs on its own thread, so this run can finish and commands are enabled
    	// again while the upload form is being built.
    	Thread t1 = new Thread()
    	{
    		private final AppContext appContext;
    		{
    		    appContext = AppContext.this;
    	        }

    	        public void run()
    	        {
    	            appContext.controller.startUpload();
    	        }

    	    };

            t1.start();
          
      }
      else if (command == controller.uploadCommand)
      {
    	Thread t2 = new Thread()
    	{
    		private final AppContext appContext;

    		{
    			appContext = AppContext.this;
    		}

    		public void run()
    		{
    			appContext.controller.startUpload();
    		}

    	};

    	t2.start();
      }
      else if (command == controller.privacyCommand)
      {
        controller.showScreen(controller.buildPrivacyForm());
      }
      else if (command == controller.selectAllCommand)
      {
        // Every entry is set to true and the whole array applied, so all albums end up checked.
        boolean flags[] = new boolean[controller.albumChoice.size()];

        for (int i = 0; i < controller.albumChoice.size(); i++)
        {
          flags[i] = true;
          controller.albumChoice.setSelectedFlags(flags);
        }
      }
      else if (command == controller.selectItemCommand)
      {
        // selectedIndex is read straight from the choice item, so the focused entry is the one
        // checked or unchecked.
        controller.albumChoice.setSelected(controller.albumChoice.selectedIndex,
                                           true);
      }
      else if (command == controller.deselectItemCommand)
      {
        controller.albumChoice.setSelected(controller.albumChoice.selectedIndex,
                                           false);
      }
      else if (command == controller.deselectAllCommand)
      {
        // A new boolean array is already all false; applying it unchecks every album.
        boolean flags[] = new boolean[controller.albumChoice.size()];

        for (int i = 0; i < controller.albumChoice.size(); i++)
        {
          flags[i] = false;
        }

        controller.albumChoice.setSelectedFlags(flags);
      }
      else if (command == Commands.exitCommand)
      {
        new AlbumAlertThread(this).start();
      }
    }
    else if (displayable == controller.outOfSpaceForm)
    {
      if (command == Commands.okCommand)
      {
        // Clearing media statuses before state 0 means the album view is set up again without
        // stale status icons.
        controller.albumStore.clearMediaStatus(false);
        controller.setState(0);
      }
    }
    else if (displayable == controller.upgradeForm)
    {
      if (command == Commands.okCommand)
      {
        // OK on the upgrade form sends the request on its own thread, so this run is not held up
        // by the network call.
        new Thread()
        {
          private final AppContext appContext;

          {
            appContext = AppContext.this;
          }

          public void run()
          {
            try
            {
              HttpConnection hc = null;
              Object out = null;

              // Any failure here is only logged, and the upload is then not restarted.
              hc = (HttpConnection) Connector.open(OnlineAlbum.uploadUrl);

              hc.setRequestMethod("POST");
              hc.setRequestProperty("X-newbay-sub-accept", "1");

              // The reply is read up to its end, as its length is -1 when the server sends none.
              DataInputStream in = new DataInputStream(hc.openInputStream());
              String strResponse = StringUtil.read(in);
              hc.close();
              appContext.controller.startUpload();
            }
            catch (Exception e)
            {
              appContext.controller.logger.error("send(), Exception: " + e);
            }
          }
        }.start();
      }
      else if (command == Commands.cancelCommand)
      {
        // Cancel drops the upgrade offer and returns to the album view.
        controller.setState(0);
      }
    }
    else if (displayable == controller.pendingForm)
    {
      if (command == controller.minimizeCommand)
      {
        System.out.println("Tomas LOG _cmdMinimize pressed.. ");
        // Minimize on the pending form only clears the display; the queue keeps its state.
        controller.onlineAlbum.clearDisplay();
        System.out.println("Tomas LOG application setTo Background.. ");
      }
      else if (command == Commands.cancelCommand)
      {
        controller.onlineAlbum.showProgressForm(LocaleStrings.getString(30),
                                                LocaleStrings.getString(108));
        // Cancel empties the queue, clears all statuses and sets up the existing album view
        // again, so albumView must still exist.
        controller.albumStore.cancelQueue();
        controller.albumStore.clearMediaStatus(false);
        controller.albumView.setup();
      }
    }
    else if (displayable == controller.privacyForm)
    {
      if (command == Commands.okCommand)
      {
        controller.onlineAlbum.showProgressForm(LocaleStrings.getString(53),
                                                LocaleStrings.getString(24));

        // Item 0 of the privacy form is the album-name field that buildPrivacyForm appends first.
        String name = ((TextFieldItem) controller.privacyForm.getItem(0)).getString();

        // An empty name shows an info form instead of adding the album; a non-empty name is added
        // with the privacy value that itemChanged keeps up to date.
        if (name.equals(""))
        {
          controller.showScreen(controller.buildInfoForm(LocaleStrings.getString(149)));
        }
        else
        {
          controller.albumStore.addAlbum(name, controller.privacy);
        }

        // State 13 follows in both cases: it shows the album list when the album sync is done, or
        // starts a sync otherwise.
        controller.setState(13);
      }
      else if (command == Commands.exitCommand)
      {
        // Exit goes back to a freshly built album-selection form, with its first album checked
        // again.
        controller.onlineAlbum.showScreen(controller.buildAlbumSelectForm());
      }
    }
    else if (displayable == controller.infoForm)
    {
      if (command == Commands.okCommand)
      {
        controller.onlineAlbum.showScreen(controller.buildPrivacyForm());
      }
    }
    else if (displayable == controller.mediaListScreen)
    {
      if (command == Commands.selectCommand)
      {
        // Select on the media list aborts open connections, clears statuses and restarts the queue
        // before returning to state 0; the album list does the same below.
        controller.albumStore.abortConnections();
        controller.albumStore.clearMediaStatus(false);
        controller.albumStore.processQueue();
        controller.setState(0);
      }
      else if (command == Commands.dismissCommand)
      {
        // Dismiss on the media list moves to state 14, which records terms as accepted and uploads
        // to every album name in the store.
        controller.setState(14);
      }
    }
    else if (displayable == controller.albumListScreen)
    {
      if (command == Commands.selectCommand)
      {
        controller.albumStore.abortConnections();
        controller.albumStore.clearMediaStatus(false);
        controller.albumStore.processQueue();
        controller.setState(0);
      }
      else if (command == Commands.dismissCommand)
      {
        controller.setState(0);
      }
    }

    // Set again only after the chosen branch has run, including any synchronous form building or
    // deletion done above.
    controller.commandsEnabled = true;
  }

  /**
   * Gives other classes the controller this context was created with; a null context throws
   * NullPointerException.
   */
  public static PhotoAlbumController getController(AppContext appContext1)
  {
    return appContext1.controller;
  }
}
