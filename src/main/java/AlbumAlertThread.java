/**
 * When the controller has an album view, run shows a progress form with two localized strings. It
 * then sets the controller state to 0 on a further thread, so run doesn't wait for that.
 */
public final class AlbumAlertThread
  extends Thread
{
  private final AppContext owner;
  
  public AlbumAlertThread(AppContext context)
  {
    owner = context;
  }
  
  public void run()
  {
    if (AppContext.getController(owner).getAlbumView() != null)
    {
      AppContext.getController(owner).getOnlineAlbum().showProgressForm(LocaleStrings.getString(89), LocaleStrings.getString(12));
      new Thread()
      {
        public void run()
        {
          AppContext.getController(owner).setState(0);
        }
      }.start();
    }
  }
  
  public static AppContext getOwner(AlbumAlertThread thread)
  {
    return thread.owner;
  }
}
