/**
 * Start-up state reached when the terms prompt fails: shows the error screen, whose Exit ends
 * the application.
 */
public class ErrorFlowState implements ResultListener2 {
  private OnlineAlbum midlet;

  public ErrorFlowState(OnlineAlbum midlet) {
    this.midlet = midlet;
  }

  public void onResult(FlowController controller) {
    midlet.showConnectionError();
  }
}
