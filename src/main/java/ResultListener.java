/**
 * Callback interface taking the notifying source, a string key and an argument.
 */
public interface ResultListener {
	public void onEvent(Notifier source, String key, Object arg);
}
