import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every element of a toolkit screen. An item is measured by init (updateSize, then
 * layout, then layoutText) and drawn by paint, which draws background, border, focus mark and
 * label and then the content through paintAt and paintText. The style is applied on the first
 * init, not in the constructor, so the field initialisers of subclasses cannot overwrite it.
 */
public abstract class Item {
	/** MIDP layout bits */
	public static final int LAYOUT_CENTER = 3;
	public static final int LAYOUT_RIGHT = 2;
	public static final int LAYOUT_EXPAND = 0x800;

	private static final int FOCUS_COLOR = 0xc8dcf0;
	private static final int FOCUS_BORDER_COLOR = 0x1f4e8c;

	/** position relative to the parent's content */
	public int x;
	public int y;
	/** full size, the same as itemWidth and itemHeight once initialised */
	public int width;
	public int height;
	public int itemWidth;
	public int itemHeight;
	public int contentWidth;
	public int contentHeight;
	public int preferredWidth;
	public int preferredHeight;
	public int minWidth;
	public int minHeight;
	public int paddingTop;
	public int paddingBottom;
	public int paddingLeft;
	public int paddingRight;
	public int paddingHorizontal;
	public int paddingVertical;
	public int gap;
	public int lineSpacing;
	public int layout;
	public boolean centered;
	public boolean rightAligned;
	public boolean layoutExpand;
	public boolean fillAvailable;
	/** 0 plain, 1 link, 2 button, 3 interactive */
	public int kind;
	/** nonzero when the item can take the focus */
	public int focusable;
	/** true while the item is on a shown screen */
	public boolean visible;
	public boolean focused;
	public int state;
	public AlertListener style;
	public AlertListener textStyle;
	public Background background;
	public Border border;
	public String label;
	public BaseCanvas screen;
	public Item parent;
	/** the screen or list this item was appended to */
	public Object owner;
	public ListenerCache commands;
	public ItemCommandListener itemCommandListener;
	public boolean initialised;
	/** an area besides the item's own that must stay painted; -9999 for none */
	public int anchorX = -9999;
	public int anchorY;
	public int anchorHeight;
	/** the part of the item that should be kept in view */
	public int layoutX;
	public int layoutY;
	public int layoutWidth;
	public int layoutHeight;
	public Canvas gameCanvas;

	private boolean styleApplied;
	private int initWidth;
	private int absX;
	private int absY;
	private Font labelFont;
	private String[] labelLines;
	/** height of the label lines above the content */
	int labelHeight;

	public Item() {
		this(null, 0, 0, null);
	}

	public Item(String label, int layout, int kind, AlertListener style) {
		this.label = label;
		this.kind = kind;
		this.focusable = kind;
		this.style = style;
		setLayoutBits(layout);
	}

	private void setLayoutBits(int layout) {
		this.layout = layout;
		this.centered = (layout & LAYOUT_CENTER) == LAYOUT_CENTER;
		this.rightAligned = !centered && (layout & LAYOUT_RIGHT) == LAYOUT_RIGHT;
		this.layoutExpand = (layout & LAYOUT_EXPAND) == LAYOUT_EXPAND;
		this.fillAvailable = layoutExpand;
	}

	/** Sets the style; it takes effect at the next init. */
	public void setStyle(AlertListener style) {
		this.style = style;
		this.styleApplied = false;
		invalidate();
	}

	/** Copies the style's look into this item. */
	public void applyStyle(AlertListener style) {
		this.style = style;
		this.styleApplied = true;
		this.background = style.background;
		this.border = style.border;
		this.paddingTop = style.paddingTop;
		this.paddingBottom = style.paddingBottom;
		this.paddingLeft = style.paddingSide;
		this.paddingRight = style.paddingSide;
		this.paddingHorizontal = style.paddingHorizontal;
		this.paddingVertical = style.paddingVertical;
		this.gap = style.paddingHorizontal;
		if (style.layout != 0) {
			setLayoutBits(style.layout);
		}
		Font f = style.font != null ? style.font : Font.getDefaultFont();
		this.labelFont = Font.getFont(f.getFace(), Font.STYLE_BOLD, f.getSize());
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	/** Measures the item for the given widths and marks it initialised. */
	public void init(int firstLineWidth, int lineWidth) {
		if (!styleApplied) {
			applyStyle(style != null ? style : DisplayHelper.getDefaultStyle(this));
		}
		updateSize(firstLineWidth, lineWidth);
		this.initWidth = lineWidth;
		this.itemWidth = this.width;
		this.itemHeight = this.height;
		this.initialised = true;
	}

	/** Sets width and height from the label and the content that layout measures. */
	public void updateSize(int firstLineWidth, int lineWidth) {
		int frame = border == null ? 0 : border.borderWidth * 2;
		int available = lineWidth - paddingLeft - paddingRight - frame;
		labelHeight = 0;
		labelLines = null;
		if (label != null && label.length() > 0) {
			labelLines = StringUtil.wrap(label, labelFont, available, available);
			labelHeight = labelLines.length * labelFont.getHeight() + gap;
		}
		layout(available, available);
		int w = contentWidth + paddingLeft + paddingRight + frame;
		// items take the whole line, so their background and focus mark line up
		this.width = w > lineWidth ? w : lineWidth;
		this.height = paddingTop + labelHeight + contentHeight + paddingBottom + frame;
	}

	public void layout(int firstLineWidth, int lineWidth) {
		layoutText(firstLineWidth, lineWidth);
	}

	/** Measures the content, setting contentWidth and contentHeight. */
	public void layoutText(int firstLineWidth, int lineWidth) {
		contentWidth = 0;
		contentHeight = 0;
	}

	public int getItemWidth(int firstLineWidth, int lineWidth) {
		if (!initialised || lineWidth != initWidth) {
			init(firstLineWidth, lineWidth);
		}
		return itemWidth;
	}

	public int getItemHeight(int firstLineWidth, int lineWidth) {
		if (!initialised || lineWidth != initWidth) {
			init(firstLineWidth, lineWidth);
		}
		return itemHeight;
	}

	/** The preferred height, or -1 when none is set. */
	public int getPreferredHeight() {
		return preferredHeight > 0 ? preferredHeight : -1;
	}

	/** The image the item shows; null for items without one. */
	public Image getImage() {
		return null;
	}

	/**
	 * Draws the item at x, y between the given borders: background or focus mark, border, label,
	 * then the content.
	 */
	public void paint(int x, int y, int leftBorder, int rightBorder, Graphics g) {
		if (!initialised) {
			init(rightBorder - leftBorder, rightBorder - leftBorder);
		}
		absX = x;
		absY = y;
		int w = itemWidth;
		if (x + w > rightBorder && rightBorder > x) {
			w = rightBorder - x;
		}
		boolean marked = focused && focusable != 0 && !(this instanceof ItemContainer);
		if (marked) {
			g.setColor(FOCUS_COLOR);
			g.fillRect(x, y, w, itemHeight);
		} else if (background != null) {
			background.paint(x, y, w, itemHeight, g);
		}
		int frame = 0;
		if (border != null) {
			border.paint(x, y, w, itemHeight, g);
			frame = border.borderWidth;
		}
		if (marked) {
			g.setColor(FOCUS_BORDER_COLOR);
			g.drawRect(x, y, w - 1, itemHeight - 1);
		}
		int cx = x + frame + paddingLeft;
		int cy = y + frame + paddingTop;
		int left = leftBorder + frame + paddingLeft;
		int right = x + w - frame - paddingRight;
		if (labelLines != null) {
			g.setFont(labelFont);
			g.setColor(style != null ? style.getColor() : 0);
			int ly = cy;
			for (int i = 0; i < labelLines.length; i++) {
				g.drawString(labelLines[i], cx, ly, Graphics.TOP | Graphics.LEFT);
				ly += labelFont.getHeight();
			}
			cy += labelHeight;
		}
		paintAt(cx, cy, left, right, g);
	}

	/** Draws the content; by default the text. */
	public void paintAt(int x, int y, int leftBorder, int rightBorder, Graphics g) {
		paintText(x, y, leftBorder, rightBorder, g);
	}

	public void paintText(int x, int y, int leftBorder, int rightBorder, Graphics g) {
	}

	public void showNotify() {
		visible = true;
	}

	public void hideNotify() {
		visible = false;
	}

	/** Advances an animation; true when the item must be painted again. */
	public boolean animate() {
		boolean changed = false;
		if (background != null) {
			changed = background.animate();
		}
		if (border != null) {
			changed |= border.animate();
		}
		return changed;
	}

	/** Marks the size stale, here and in every container above, and repaints. */
	public void invalidate() {
		initialised = false;
		Item p = parent;
		while (p != null) {
			p.initialised = false;
			p = p.parent;
		}
		repaint();
	}

	/** Repaints the screen this item is on, when it is shown. */
	public void repaint() {
		BaseCanvas canvas = getCanvas();
		if (canvas != null && canvas.isShown()) {
			canvas.repaint();
		}
	}

	/** Tells the screen's change listener that this item changed. */
	public void notifyChanged() {
		BaseCanvas canvas = getCanvas();
		if (canvas != null) {
			canvas.notifyItemChanged(this);
		}
	}

	/** Called when the item is added to a container with that container's style. */
	public void onAttached(AlertListener parentStyle) {
	}

	/**
	 * Gives the item the focus; returns the style it had. A non-null focus style is used until the
	 * focus leaves. The item's commands join the screen's.
	 */
	public AlertListener pause(AlertListener focusStyle, int direction) {
		AlertListener original = style;
		if (focusStyle != null) {
			setStyle(focusStyle);
		}
		focused = true;
		BaseCanvas canvas = getCanvas();
		if (canvas != null && commands != null) {
			canvas.setItem(this);
		}
		return original;
	}

	/** Takes the focus away and restores the style pause returned. */
	public void resume(AlertListener originalStyle) {
		focused = false;
		if (originalStyle != null && originalStyle != style) {
			setStyle(originalStyle);
		}
		BaseCanvas canvas = getCanvas();
		if (canvas != null && commands != null) {
			canvas.removeItem(this);
		}
	}

	/** A key press; true when the item used it. */
	public boolean handleKey(int keyCode, int action) {
		return false;
	}

	public boolean onKeyHeld(int keyCode, int action) {
		return false;
	}

	public boolean onKeyUp(int keyCode, int action) {
		return false;
	}

	public void addCommand(Command cmd) {
		if (commands == null) {
			commands = new ListenerCache();
		}
		if (!commands.contains(cmd)) {
			commands.add(cmd);
			BaseCanvas canvas = getCanvas();
			if (focused && canvas != null) {
				canvas.setItem(this);
			}
		}
	}

	public void removeCommand(Command cmd) {
		if (commands != null && commands.remove(cmd)) {
			BaseCanvas canvas = getCanvas();
			if (focused && canvas != null) {
				canvas.removeCommand(cmd);
			}
		}
	}

	/** The screen this item is on: its own, or that of the nearest container that knows it. */
	public BaseCanvas getCanvas() {
		Item item = this;
		while (item != null) {
			if (item.screen != null) {
				return item.screen;
			}
			if (item.owner instanceof BaseCanvas) {
				return (BaseCanvas) item.owner;
			}
			item = item.parent;
		}
		return null;
	}

	/** The canvas that maps key codes to game actions: the item's screen, else the current one. */
	public Canvas findGameCanvas() {
		BaseCanvas canvas = getCanvas();
		if (canvas != null) {
			return canvas;
		}
		Displayable current = DisplayHelper.display == null ? null : DisplayHelper.display.getCurrent();
		return current instanceof Canvas ? (Canvas) current : null;
	}

	/** Screen x where the item was painted last. */
	public int getX() {
		return absX;
	}

	/** Screen y where the item was painted last. */
	public int getY() {
		return absY;
	}
}
