import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * An item holding other items: the body (navigator) of every screen and the base of choice
 * groups. Its ContainerLayout view places and paints the children and finds the next one to
 * focus; the container keeps the focused child in view by scrolling within visibleHeight.
 * Keys go to the focused child first; soft keys and FIRE it does not use are left to the screen.
 */
public class ItemContainer extends Item {
	/** true for a screen's body */
	public boolean topLevel;
	public boolean cyclic = true;
	/** true while a popup list is open; these containers never open one */
	public boolean opened;
	public int firstPopupIndex;
	public int focusedIndex = -1;
	public Item focusedItem;
	/** vertical scroll of the children, 0 or negative */
	public int scrollOffset;
	/** height of the area the children are shown in */
	public int visibleHeight = Integer.MAX_VALUE / 2;
	/** the layout that places, paints and navigates the children */
	public ContainerLayout view = new ContainerLayout();

	private final Vector children = new Vector();
	private Item[] childArray;
	private final boolean focusFirst;
	private AlertListener focusedOriginalStyle;
	private boolean scrollPending;

	/**
	 * @param focusFirst whether a container without a parent focuses its first focusable child
	 *                   once laid out
	 */
	public ItemContainer(boolean focusFirst) {
		super(null, 0, 0, null);
		this.focusFirst = focusFirst;
		view.container = this;
	}

	public synchronized Item[] getItems() {
		if (childArray == null) {
			childArray = new Item[children.size()];
			children.copyInto(childArray);
		}
		return childArray;
	}

	public int size() {
		return children.size();
	}

	public Item getItemAt(int index) {
		return (Item) children.elementAt(index);
	}

	/** The index of the focused child, -1 when none. */
	public int getIndex() {
		return focusedIndex;
	}

	public Item getFocusedChild() {
		return focusedItem;
	}

	public void addItem(Item item) {
		insertItem(children.size(), item);
	}

	public void insertItem(int index, Item item) {
		synchronized (this) {
			item.parent = this;
			children.insertElementAt(item, index);
			childArray = null;
			if (focusedIndex >= index) {
				focusedIndex++;
				view.focusIndex = focusedIndex;
			}
		}
		if (item.focusable != 0) {
			focusable = 3;
		}
		item.onAttached(style);
		invalidate();
	}

	/** Puts another layout in charge of the children, keeping the focus. */
	public void setView(ContainerLayout view) {
		view.container = this;
		view.focusIndex = focusedIndex;
		view.extraItem = focusedItem;
		if (style != null) {
			view.applyItemStyle(style);
		}
		this.view = view;
		invalidate();
	}

	/** The height the children may be shown in; taller content scrolls. */
	public void setMaxHeight(int height) {
		visibleHeight = height;
	}

	public int getScrollY() {
		return scrollOffset;
	}

	public void applyStyle(AlertListener style) {
		super.applyStyle(style);
		view.applyItemStyle(style);
	}

	/**
	 * Applies a screen's style to its body. With ignoreDecoration the screen draws background,
	 * border and paddings itself, so the container leaves them out.
	 */
	public void applyStyle(AlertListener style, boolean ignoreDecoration) {
		applyStyle(style);
		if (ignoreDecoration) {
			background = null;
			border = null;
			paddingTop = 0;
			paddingBottom = 0;
			paddingLeft = 0;
			paddingRight = 0;
		}
	}

	/** Forgets every measurement, for a new screen size. */
	public void reset() {
		initialised = false;
		Item[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof ItemContainer) {
				((ItemContainer) items[i]).reset();
			}
			items[i].initialised = false;
		}
		scrollPending = true;
	}

	public void layout(int firstLineWidth, int lineWidth) {
		view.layoutItem(this, firstLineWidth, lineWidth);
		contentWidth = view.itemX;
		contentHeight = view.itemY;
		focusable = view.itemFlags2;
		if (focusedIndex < 0 && focusFirst && parent == null) {
			Item[] items = getItems();
			for (int i = 0; i < items.length; i++) {
				if (items[i].focusable != 0) {
					focus(i, 0);
					// the first view starts at the top, even when the child is further down
					scrollPending = false;
					break;
				}
			}
		}
	}

	public void paintAt(int x, int y, int leftBorder, int rightBorder, Graphics g) {
		if (scrollPending) {
			scrollPending = false;
			scrollToFocus();
		}
		view.paintItem(this, x, y + scrollOffset, leftBorder, rightBorder, g);
	}

	public void showNotify() {
		super.showNotify();
		Item[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].showNotify();
		}
	}

	public void hideNotify() {
		super.hideNotify();
		Item[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].hideNotify();
		}
	}

	public boolean animate() {
		boolean changed = super.animate();
		Item[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			changed |= items[i].animate();
		}
		return changed;
	}

	/** Repaints the area a child left free: the whole screen. */
	public void invalidateArea(int x, int y, int childY, int width, int height) {
		repaint();
	}

	/** Called by the view when the focus moves to another child. */
	public void notifyFocusChange(int index, Item item, int direction) {
		if (focusedItem != null && focusedItem != item) {
			focusedItem.resume(focusedOriginalStyle);
		}
		focusedIndex = index;
		focusedItem = item;
		focusedOriginalStyle = view.enterItem(index, item, direction, null);
		scrollPending = true;
	}

	/** Focuses the child at index; direction is the game action that moved it, or 0. */
	public void focus(int index, int direction) {
		Item item = getItemAt(index);
		view.focusIndex = focusedIndex;
		if (direction == 0) {
			view.focusItem(index, item);
		} else {
			view.notifyFocusChange(index, item, direction);
		}
	}

	/** Focusing the container focuses a child again: the last one, else the first or the last. */
	public AlertListener pause(AlertListener focusStyle, int direction) {
		AlertListener original = super.pause(focusStyle, direction);
		Item[] items = getItems();
		int index = focusedIndex;
		if (index < 0) {
			for (int i = 0; i < items.length; i++) {
				int j = direction == Canvas.UP ? items.length - 1 - i : i;
				if (items[j].focusable != 0) {
					index = j;
					break;
				}
			}
		}
		if (index >= 0) {
			focusedItem = null;
			focus(index, direction);
		}
		return original;
	}

	public void resume(AlertListener originalStyle) {
		super.resume(originalStyle);
		if (focusedItem != null) {
			focusedItem.resume(focusedOriginalStyle);
		}
	}

	public boolean handleKeyPressed(int keyCode, int action) {
		return handleKey(keyCode, action);
	}

	public boolean handleKeyRepeated(int keyCode, int action) {
		return onKeyHeld(keyCode, action);
	}

	public boolean handleKeyReleased(int keyCode, int action) {
		return onKeyUp(keyCode, action);
	}

	public boolean handleKey(int keyCode, int action) {
		if (focusedItem != null && focusedItem.handleKey(keyCode, action)) {
			scrollToFocus();
			return true;
		}
		if (keyCode == -6 || keyCode == -7 || action == Canvas.FIRE) {
			return false;
		}
		if (view.gridNavigable) {
			if (view.findNextFocus(keyCode, action) != null) {
				scrollToFocus();
				return true;
			}
			return false;
		}
		if (action == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
			return moveDown();
		}
		if (action == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
			return moveUp();
		}
		return false;
	}

	public boolean onKeyHeld(int keyCode, int action) {
		if (focusedItem != null && focusedItem.onKeyHeld(keyCode, action)) {
			return true;
		}
		if (action == Canvas.UP || action == Canvas.DOWN || action == Canvas.LEFT || action == Canvas.RIGHT) {
			return handleKey(keyCode, action);
		}
		return false;
	}

	public boolean onKeyUp(int keyCode, int action) {
		return focusedItem != null && focusedItem.onKeyUp(keyCode, action);
	}

	/**
	 * Focuses the next child when it starts less than a step (a third of the view) below the view;
	 * else scrolls a step towards the content below, and at the end wraps to the first child if
	 * the view is cyclic.
	 */
	private boolean moveDown() {
		Item[] items = getItems();
		int viewBottom = -scrollOffset + visibleHeight;
		Item f = focusedItem;
		if (f != null && f.y + f.itemHeight > viewBottom) {
			return scrollBy(-Math.min(step(), f.y + f.itemHeight - viewBottom));
		}
		int next = -1;
		for (int i = focusedIndex + 1; i < items.length; i++) {
			if (items[i].focusable != 0) {
				next = i;
				break;
			}
		}
		if (next >= 0 && items[next].y < viewBottom + step()) {
			focus(next, Canvas.DOWN);
			scrollToFocus();
			return true;
		}
		if (contentHeight > viewBottom) {
			return scrollBy(-Math.min(step(), contentHeight - viewBottom));
		}
		if (next < 0 && view.cyclic) {
			for (int i = 0; i < focusedIndex; i++) {
				if (items[i].focusable != 0) {
					scrollOffset = 0;
					focus(i, Canvas.DOWN);
					scrollToFocus();
					return true;
				}
			}
		}
		return false;
	}

	private boolean moveUp() {
		Item[] items = getItems();
		int viewTop = -scrollOffset;
		Item f = focusedItem;
		if (f != null && f.y < viewTop) {
			return scrollBy(Math.min(step(), viewTop - f.y));
		}
		int prev = -1;
		for (int i = focusedIndex - 1; i >= 0; i--) {
			if (items[i].focusable != 0) {
				prev = i;
				break;
			}
		}
		if (prev >= 0 && items[prev].y + items[prev].itemHeight > viewTop - step()) {
			focus(prev, Canvas.UP);
			scrollToFocus();
			return true;
		}
		if (viewTop > 0) {
			return scrollBy(Math.min(step(), viewTop));
		}
		if (prev < 0 && view.cyclic && focusedIndex >= 0) {
			for (int i = items.length - 1; i > focusedIndex; i--) {
				if (items[i].focusable != 0) {
					scrollOffset = visibleHeight - contentHeight;
					focus(i, Canvas.UP);
					scrollToFocus();
					return true;
				}
			}
		}
		return false;
	}

	private int step() {
		int third = visibleHeight / 3;
		return third < 10 ? 10 : third;
	}

	private boolean scrollBy(int delta) {
		scrollOffset += delta;
		clampScroll();
		return true;
	}

	private void clampScroll() {
		int min = visibleHeight - contentHeight;
		if (scrollOffset < min) {
			scrollOffset = min;
		}
		if (scrollOffset > 0) {
			scrollOffset = 0;
		}
	}

	/**
	 * Scrolls so that the focused child, or the focused entry inside it, is in view; its top wins
	 * when it is taller than the view.
	 */
	public void scrollToFocus() {
		Item f = focusedItem;
		if (f == null || !initialised) {
			return;
		}
		int top = f.y;
		int bottom = top + f.itemHeight;
		if (f instanceof ItemContainer && ((ItemContainer) f).focusedItem != null) {
			ItemContainer c = (ItemContainer) f;
			Item inner = c.focusedItem;
			int offset = f.y + c.paddingTop + c.labelHeight + (c.border == null ? 0 : c.border.borderWidth);
			top = offset + inner.y;
			bottom = top + inner.itemHeight;
		}
		if (bottom > -scrollOffset + visibleHeight) {
			scrollOffset = visibleHeight - bottom;
		}
		if (top < -scrollOffset) {
			scrollOffset = -top;
		}
		clampScroll();
	}
}
