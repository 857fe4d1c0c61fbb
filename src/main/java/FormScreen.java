/**
 * A Form screen. This class is used similar to J2ME Forms to put a list of items to a screen.
 */
public class FormScreen extends BaseCanvas {

    /**
     * Creates an empty form screen with the specified title
     * @param title Title for the new form screen
     */
    public FormScreen(String title) {
        this(title, null, null);
    }

    /**
     * Creates an empty form screen with the specified title
     * and a listener to be used with and items added
     * @param title Title for the new form screen
     * @param listener alert listener to be used as default for the items
     */
    public FormScreen(String title, AlertListener listener) {
        this(title, null, listener);
    }

    /**
     * Creates a new form screen with the specified title
     * @param title Title for the new form screen
     * @param items Items to be added to the form
     * @param listener Listener to be added as default for the items
     */
    public FormScreen(String title, Item[] items, AlertListener listener) {
        super(title, listener, true);

        // Items given here go straight to the navigator; unlike append, their owner is not set
        // and no listener is attached to them.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                Item item = items[i];
                navigator.addItem(item);
            }
        }
    }

    /**
     * Append a new item to this screen without an alert listener
     * @param item to add
     * @return index for the appended item
     */
    public int append(Item item) {
        return append(item, null);
    }

    /**
     * Append a new item to this screen. 
     * @param item to add
     * @param aListener AlertListener to be called for the item
     * @return index for the appended item
     */
    public int append(Item item, AlertListener aListener) {
        item.owner = this;

        navigator.addItem(item);

        if (aListener != null) {
            item.setStyle(aListener);
        }
        if (isShown()) {
            repaint();
        }

        // The last position is the new item's index because append always adds at the end.
        return navigator.size() - 1;
    }

    /**
     * Append a new text string to the screen.
     * @param text Text to be added
     * @return index for the appended item
     */
    public int appendText(String text) {
        return append(new TextLabel(null, text), null);
    }

    /**
     * Inserts the specified item into this form at the position specified.
     * Insert positions are numbered from zero.
     * @param id the position at which the specified item is to be inserted
     * @param item the Item to be inserted
     */
    public void insert(int id, Item item) {
        // Unlike append, insert neither sets the owner nor repaints.
        navigator.insertItem(id, item);
    }

    /**
     * Gets the item at the position specified. Item positions are numbered from
     * zero, in the order in which they were added.
     * @param id the position of the item to return
     * @return the item at the position specified
     */
    public Item getItem(int id) {
        return navigator.getItemAt(id);
    }

    /**
     * Gets the number of items in this component.
     * @return the number of items as an int
     */
    public int size() {
        return navigator.size();
    }

    /**
     * Return a default title if the applications hasn't specified one
     */
    public String getDefaultTitle() {
        return "form";
    }
}
