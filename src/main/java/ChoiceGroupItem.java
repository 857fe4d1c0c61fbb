import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * A list of ChoiceItem entries: EXCLUSIVE (1) keeps one entry selected, MULTIPLE (2) lets each be
 * marked, IMPLICIT (3) selects the focused entry. FIRE selects or toggles the focused entry; in
 * an IMPLICIT list it also fires the list's select command. currentIndex and selectedIndex
 * follow the focused entry.
 */
public class ChoiceGroupItem extends ItemContainer {
	public static final int EXCLUSIVE = 1;
	public static final int MULTIPLE = 2;
	public static final int IMPLICIT = 3;

	public int type;
	/** index of the focused entry, -1 before one is focused */
	public int currentIndex = -1;
	/** index of the focused entry, or of the entry an IMPLICIT list was told to select */
	public int selectedIndex = -1;
	/** true when the list is a whole screen */
	public boolean fullScreen;
	/** true when the list belongs to a ListScreen */
	public boolean ownedByList;
	private Command selectCommand;

	public ChoiceGroupItem(String label, int type, String[] labels, Image[] images) {
		this(label, type, createChoices(labels, images, type, null), null, false);
	}

	/**
	 * @param allowImplicit whether the list may be IMPLICIT, which only a whole-screen list is
	 */
	public ChoiceGroupItem(String label, int type, ChoiceItem[] choices, AlertListener style, boolean allowImplicit) {
		super(true);
		if (type != EXCLUSIVE && type != MULTIPLE && !(type == IMPLICIT && allowImplicit)) {
			throw new IllegalArgumentException();
		}
		this.label = label;
		this.type = type;
		this.style = style;
		if (choices != null) {
			for (int i = 0; i < choices.length; i++) {
				addChoice(choices[i]);
			}
		}
	}

	/** One entry per label, with the image of the same index when there is one. */
	public static ChoiceItem[] createChoices(String[] labels, Image[] images, int type, AlertListener style) {
		if (labels == null) {
			return new ChoiceItem[0];
		}
		ChoiceItem[] choices = new ChoiceItem[labels.length];
		for (int i = 0; i < labels.length; i++) {
			Image image = images != null && i < images.length ? images[i] : null;
			choices[i] = new ChoiceItem(labels[i], image, type, style);
		}
		return choices;
	}

	/** Appends an entry; the first entry of an EXCLUSIVE list starts selected. */
	public int addChoice(ChoiceItem item) {
		addItem(item);
		int index = size() - 1;
		if (type == EXCLUSIVE && index == 0) {
			item.setSelected(true);
		}
		return index;
	}

	public void insertChoice(int index, ChoiceItem item) {
		insertItem(index, item);
		if (type == EXCLUSIVE && size() == 1) {
			item.setSelected(true);
		}
	}

	public void setSelectCommand(Command command) {
		this.selectCommand = command;
	}

	private ChoiceItem choiceAt(int index) {
		return (ChoiceItem) getItemAt(index);
	}

	public String getString(int index) {
		return choiceAt(index).getText();
	}

	public boolean isSelected(int index) {
		if (index < 0 || index >= size()) {
			return false;
		}
		return choiceAt(index).selected;
	}

	public void setSelected(int index, boolean selected) {
		setSelectedIndex(index, selected);
	}

	/**
	 * Marks or unmarks an entry of a MULTIPLE list. In the other lists it selects the entry (and
	 * in an IMPLICIT list focuses it); unselecting there is ignored.
	 */
	public void setSelectedIndex(int index, boolean selected) {
		if (index < 0 || index >= size()) {
			return;
		}
		if (type == MULTIPLE) {
			choiceAt(index).setSelected(selected);
		} else if (selected) {
			int n = size();
			for (int i = 0; i < n; i++) {
				choiceAt(i).setSelected(i == index);
			}
			if (type == IMPLICIT) {
				selectedIndex = index;
				if (focusedIndex != index) {
					focus(index, 0);
				}
			}
		}
		repaint();
	}

	/** The selected entry; the focused one in an IMPLICIT list, -1 in a MULTIPLE list. */
	public int getSelectedIndex() {
		if (type == IMPLICIT) {
			return selectedIndex;
		}
		if (type == EXCLUSIVE) {
			int n = size();
			for (int i = 0; i < n; i++) {
				if (choiceAt(i).selected) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Fills flags with the state of every entry and returns how many are selected. */
	public int getSelectedFlags(boolean[] flags) {
		int n = size();
		int count = 0;
		for (int i = 0; i < n; i++) {
			flags[i] = choiceAt(i).selected;
			if (flags[i]) {
				count++;
			}
		}
		return count;
	}

	/** Sets every entry's state; a single-selection list takes the first set flag. */
	public void setSelectedFlags(boolean[] flags) {
		int n = size();
		if (type == MULTIPLE) {
			for (int i = 0; i < n; i++) {
				choiceAt(i).setSelected(flags[i]);
			}
			repaint();
		} else {
			for (int i = 0; i < n; i++) {
				if (flags[i]) {
					setSelectedIndex(i, true);
					break;
				}
			}
		}
	}

	public void notifyFocusChange(int index, Item item, int direction) {
		super.notifyFocusChange(index, item, direction);
		currentIndex = index;
		selectedIndex = index;
	}

	public boolean handleKey(int keyCode, int action) {
		if (action == Canvas.FIRE && focusedItem != null) {
			int index = focusedIndex;
			if (type == MULTIPLE) {
				choiceAt(index).toggle();
			} else {
				setSelectedIndex(index, true);
			}
			notifyChanged();
			if (type == IMPLICIT) {
				BaseCanvas canvas = getCanvas();
				if (selectCommand != null && canvas != null) {
					canvas.dispatchCommand(selectCommand);
					return true;
				}
				return false;
			}
			repaint();
			return true;
		}
		return super.handleKey(keyCode, action);
	}
}
