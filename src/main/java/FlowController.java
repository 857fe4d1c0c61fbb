/**
 * Runs the start-up flow definitions (ImageScaler) one after another: each definition's first
 * state comes from createDefault, the next from nextState(state, output). When the last state of the
 * last definition ends, state 1 is reported to the MIDlet.
 */
public class FlowController {
  private Logger log = Logger.getLogger("FlowController");
  private OnlineAlbum midlet;
  private ImageScaler[] flows;
  private int flowIndex = 0;
  private ResultListener2 state;

  public FlowController(OnlineAlbum midlet, ImageScaler[] flows) {
    this.midlet = midlet;
    this.flows = flows;
    enter(flows[0].createDefault());
  }

  /**
   * Ends the current state with the given output and enters the state it leads to.
   */
  public void setState(int output) {
    log.debug("setState() output=" + output);
    enter(flows[flowIndex].nextState(state, output));
  }

  private void enter(ResultListener2 next) {
    // A definition without a next state hands over to the first state of the following one.
    while (next == null) {
      flowIndex++;
      if (flowIndex >= flows.length) {
        state = null;
        midlet.onEvent(this, 1, null);
        return;
      }
      next = flows[flowIndex].createDefault();
    }
    state = next;
    next.onResult(this);
  }
}
