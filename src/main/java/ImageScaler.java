public interface ImageScaler {
	/**
	 * Both methods return a ResultListener2. nextState takes the ending state and its output code.
	 */
	ResultListener2 createDefault();
	ResultListener2 nextState(ResultListener2 state, int output);
}
