/**
 * Builds flow states: createDefault starts with a TermsPromptController. nextState maps that
 * state's output 10 to ConnectionRestartFlowState and 11 to ErrorFlowState, and
 * ConnectionRestartFlowState's output 101 to null. Any other output of those two states throws
 * IllegalArgumentException, and any other state returns null.
 */
public class FlowStateFactory
  implements ImageScaler
{
  private OnlineAlbum midlet;
  private PhotoboxModel session;
  
  public FlowStateFactory(OnlineAlbum midlet, PhotoboxModel session)
  {
    this.midlet = midlet;
    this.session = session;
  }
  
  public ResultListener2 createDefault()
  {
    return new TermsPromptController(midlet, session);
  }
  
  public ResultListener2 nextState(ResultListener2 state, int output)
  {
    if ((state instanceof TermsPromptController)) {
      switch (output)
      {
      case 10: 
        return new ConnectionRestartFlowState(midlet, session);
      case 11: 
        return new ErrorFlowState(midlet);
      }
      throw new IllegalArgumentException("Wrong transition output (TermsAndConditionsPromptFlowStateImpl).");
    }
    if ((state instanceof ConnectionRestartFlowState)) {
      switch (output)
      {
      case 101: 
        return null;
      }
      throw new IllegalArgumentException("Wrong transition output (ConnectionRestartFlowStateImpl).");
    }
    return null;
  }
}
