/**
 * Camera capture screen of the postcard wizard. The host has no camera capture and this build's
 * source list offers no camera entry, so it holds only what the wizard calls.
 */
public class CameraCapture extends FormScreen
{
  public CameraCapture() {
    super("Camera");
  }

  /**
   * Does nothing: there is no camera to start.
   */
  public void startCapture() {
  }
}
