/**
 * Single callback that hands a FlowController to the implementer.
 */
public interface ResultListener2 {
  void onResult(FlowController controller);
}
