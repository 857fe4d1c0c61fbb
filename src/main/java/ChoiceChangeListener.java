/**
 * Receives an event code with its source and data.
 */
public interface ChoiceChangeListener {
	void onEvent(Object source, int event, Object data);
}
