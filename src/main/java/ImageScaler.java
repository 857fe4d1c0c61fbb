public interface ImageScaler {
	/**
	 * Both methods return a ResultListener2. resize takes a source and a cell index.
	 */
	ResultListener2 createDefault();
	ResultListener2 resize(ResultListener2 source, int cellIndex);
}
