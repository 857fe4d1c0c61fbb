/**
 * Start-up state that hands the uploads saved at the last exit back to the upload queue, then
 * ends with output 101.
 */
public class ConnectionRestartFlowState implements ResultListener2 {
  private Logger log = Logger.getLogger("ConnectionRestartFlowStateImpl");
  private OnlineAlbum midlet;
  private PhotoboxModel session;

  public ConnectionRestartFlowState(OnlineAlbum midlet, PhotoboxModel session) {
    this.midlet = midlet;
    this.session = session;
  }

  public void onResult(FlowController controller) {
    session.restoreConnections();
    log.debug("onResult() restored connections=" + session.getConnectionCount());
    if (session.getConnectionCount() > 0) {
      session.clearConnections();
    }
    controller.setState(101);
  }
}
