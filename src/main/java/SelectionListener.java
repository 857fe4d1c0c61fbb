/**
 * Interface for handling changed selections
 */
public interface SelectionListener {
	
	/**
	 * This method is called whenever the selection changes
	 * @param newSelection the new selected index
	 */
	public void onSelect(int newSelection);
}
