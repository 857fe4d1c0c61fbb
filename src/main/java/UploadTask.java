import javax.microedition.lcdui.AlertType;

/**
 * Runs after a postcard has been sent: confirms it to the user, then returns the wizard to its
 * start.
 */
public class UploadTask implements Runnable
{
  private final PostcardWizard wizard;

  public UploadTask(PostcardWizard wizard) {
    this.wizard = wizard;
  }

  public void run() {
    wizard.show(new AlertScreen("Postcard", "Your postcard has been sent.", null, AlertType.CONFIRMATION));

    // The confirmation stays for two seconds before the wizard starts again.
    try {
      Thread.sleep(2000);
    } catch (InterruptedException e) {
    }

    wizard.start();
  }
}
