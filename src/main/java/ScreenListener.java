/**
 * Told when a screen's content changes.
 */
public interface ScreenListener {
	void screenChanged(BaseCanvas screen);
}
