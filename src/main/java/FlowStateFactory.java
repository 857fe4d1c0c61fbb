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
  
  /**
   * Maps a state and its output code to the next state. Unknown codes for the two known states
   * throw. Any other state yields null.
   */
  public ResultListener2 resize(ResultListener2 paramResultListener2, int paramInt)
  {
    if ((paramResultListener2 instanceof TermsPromptController)) {
      switch (paramInt)
      {
      case 10: 
        return new ConnectionRestartFlowState(midlet, session);
      case 11: 
        return new ErrorFlowState(midlet);
      }
      throw new IllegalArgumentException("Wrong transition output (TermsAndConditionsPromptFlowStateImpl).");
    }
    if ((paramResultListener2 instanceof ConnectionRestartFlowState)) {
      switch (paramInt)
      {
      case 101: 
        // Output 101 of the restart state leads to no next state.
        return null;
      }
      throw new IllegalArgumentException("Wrong transition output (ConnectionRestartFlowStateImpl).");
    }
    return null;
  }
}
