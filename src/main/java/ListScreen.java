import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * This displays a Selectable list that can be used with keypad navigation.
 */
public class ListScreen extends BaseCanvas {

    /**
     * Command to select choices in selectable Multiple choice screens
     */
    public static Command selectCommand = new Command(
            LocaleStrings.getString(118),
            Command.ITEM, 3);
    private Command listCommand = selectCommand;
    public int listType;    // ChoiceGroup type of this list

    /*
     * Items are stored here
     */
    private ChoiceGroupItem items;

    /**
     * Creates an empty list, where items can be put later.
     * @param title Title of this list
     * @param type  one of the Choice Types
     */
    public ListScreen(String title, int type) {
        this(title, type, new String[0], null, null);
    }

    /**
     * Creates an empty list, where items can be put later.
     * @param title Title of this list
     * @param type  one of the Choice Types
     * @param alertListener AlertListener to be called when this screen needs to be shown.
     */
    public ListScreen(String title, int type, AlertListener alertListener) {
        this(title, type, new String[0], new Image[0], alertListener);
    }

    /**
     * Create a label, single select or multiple select list screen
     * @param title Title of the list
     * @param type one of the Selection types (selectionType == ChoiceGroup.TYPE) 
     * @param labels List of labels used for this list
     * @param images Images or null for each choice
     * @param alertListener AlertListener to be called when this screen needs to be shown.
     */
    public ListScreen(String title, int type, String[] labels, Image[] images,
            AlertListener alertListener) {
        this(title, type,
                ChoiceGroupItem.createChoices(labels, images, type, alertListener), alertListener);
    }

    /**
     * Create a label, single select or multiple select list screen
     * @param title Title of the list
     * @param type one of the Selection types
     * @param choices List of choices used for this list
     * @param alertListener alert listener to be called when this screen needs to be shown.
     */
    public ListScreen(String title, int type, ChoiceItem[] choices, AlertListener alertListener) {
        super(title, alertListener, false);

        // Only IMPLICIT, EXCLUSIVE and MULTIPLE are accepted; other types throw before the list
        // state is set.
        if (type != ChoiceGroup.IMPLICIT && 
            type != ChoiceGroup.EXCLUSIVE && 
            type != ChoiceGroup.MULTIPLE) {
            throw new IllegalArgumentException();
        }
        
        this.listType = type;
        
        String select = LocaleStrings.getString(118);
        
        // The shared static command is rebuilt when the localized label is not the same String
        // object as its current label. The replacement applies to every list created afterwards.
        if (select != selectCommand.getLabel()) {
            selectCommand = new Command(select, Command.ITEM, 3);
            listCommand = selectCommand;
        }
        
        // The choice group fills the screen and becomes its navigator, replacing whatever the base
        // class set.
        items = new ChoiceGroupItem(null, this.listType, null, alertListener, true);
        items.fullScreen = true;
        items.owner = this;
        items.ownedByList = true;
        
        navigator = items;
        // The given choices go in through append, so the first one sets up the list's select
        // command or item as an appended first choice does.
        for (int i = 0; choices != null && i < choices.length; i++) {
            append(choices[i]);
        }
    }

    /**
     * Gets the number of elements in this list
     * @return the number of elements
     */
    public int size() {
        return navigator.size();
    }

    /**
     * Get the label of an element with a specified index
     * @param index the index of element to get
     * @return the label
     */
    public String getLabel(int index) {
        return getElement(index).getText();
    }

    /**
     * Get a ChoiceItem element from a specified index
     * @param index the index of element to get
     * @return the ChoiceItem object
     */
    public ChoiceItem getElement(int index) {
        return (ChoiceItem) items.getItemAt(index);
    }

    /**
     * Appends a new element to the list without a listener
     * @param label Label for the new item
     * @param image image for the item or null if no image is needed
     * @return the index of the new element
     */
    public int append(String label, Image image) {
        return append(label, image, null);
    }

    /**
     * Appends a new element to the list
     * @param label Label for the new item
     * @param image image for the item or null if no image is needed
     * @param listener A listener to be called when the item in this label selected
     * @return the index of the new element
     */
    public int append(String label, Image image, AlertListener listener) {
        return append(new ChoiceItem(label, image, listType, listener));
    }

    /**
     * Appends a new element to the list.
     * 
     * @param item the new ChoiceItem
     * @return index of the item added
     */
    public int append(ChoiceItem item) {
        int result = items.addChoice(item);
        
        // Only the first choice added gets here. An IMPLICIT list with a command gets that
        // command; otherwise the choice group is set as the item. Later appends change neither.
        if (result == 0){
            if (listType == ChoiceGroup.IMPLICIT && listCommand != null){
                addCommand(listCommand);
                items.setSelectCommand(listCommand);
            } else {
                setItem(items);
            }
        }
        
        return result;
    }

    /**
     * Insert an item to a specific position in the list without a listener.
     * 
     * @param label Text for the new item
     * @param image image for the item or null if no image is needed
     * @param index Index where the element is placed
     */
    public void insert(int index, String label, Image image) {
        insert(index, label, image, null);
    }

    /**
     * Insert an item to a specific position in the list.
     * 
     * @param label Text for the new item
     * @param image image for the item or null if no image is needed
     * @param index Index where the element is placed
     * @param listener 
     */
    public void insert(int index, String label, Image image, AlertListener listener) {
        insert(index, new ChoiceItem(label, image, listType, listener));
    }

    /**
     * Insert an element to a specific position in the list.
     * 
     * @param item A ChoiceItem to insert to this list
     * @param index Index where the element is placed
     */
    public void insert(int index, ChoiceItem item) {
        items.insertChoice(index, item);
    }

    /**
     * Get the index of selected element in a single-selection list.
     * @return index of selected item
     */
    public int getSelectedIndex() {
        return items.getSelectedIndex();
    }

    /**
     * Get the number of selected elements in a multiple-selection list and
     * get the states for all elements in the list.
     * 
     * @param selectedArray an array for retrieving the states of all elements: set to true for selected elements. The array should have 
     * at least size() elements
     */
    public int countSelected(boolean[] selectedArray) {
        // selectedArray must hold at least size() entries.
        return items.getSelectedFlags(selectedArray);
    }

    /**
     * Set the selection state of an element in the list
     * @param index index of the element to set
     * @param selected state of the element
     */
    public void setSelected(int index, boolean selected) {
        items.setSelected(index, selected);
    }

    /**
     * Remove a command gracefully
     */
    public void removeCommand(Command c) {
        // Forgetting the list command keeps append and setListCommand from adding it back.
        if (c == listCommand) {
            listCommand = null;
        }
        super.removeCommand(c);
    }

    /**
     * Set the command for list selection. It is only used if listType is IMPLICIT
     * @param c A Command to be used for selecting items
     */
    public void setListCommand(Command c) {
        // Other list types ignore this call.
        if (listType == ChoiceGroup.IMPLICIT) {
            if (this.listCommand != null) {
                // super.removeCommand is used so listCommand is not cleared before it is replaced.
                super.removeCommand(listCommand);
            }
            this.listCommand = c;
            // An empty list gets the command from append when its first choice is added. A null c
            // leaves the list without a select command.
            if (items.size() > 0 && c != null) {
                addCommand(c);
            }
            items.setSelectCommand(c);
        }
    }

    /**
     * Return a default title if the applications hasn't specified one
     */
    public String getDefaultTitle() {
        return "list";
    }
}
