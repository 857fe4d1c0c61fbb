import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * The style of a screen or an item (its callers name it AlertListener): background, border, font,
 * text colour, paddings, layout bits and further attributes kept under int keys.
 */
public class AlertListener {
	public Background background;
	public Border border;
	public Font font;
	public int color;
	public int layout;
	public int paddingTop;
	public int paddingBottom;
	/** padding on the left and on the right */
	public int paddingSide;
	/** room between an icon or check box and the text beside it */
	public int paddingHorizontal;
	/** room between an icon and the text above or below it */
	public int paddingVertical;
	/** gap that a container layout leaves below each child row */
	public int width;
	/** gap that a container layout leaves between columns */
	public int height;
	/** default title of a screen with this style */
	public String title;
	private final Hashtable attributes = new Hashtable();

	public AlertListener(Background background, Border border, Font font, int color, int padding) {
		this.background = background;
		this.border = border;
		this.font = font;
		this.color = color;
		this.paddingTop = padding;
		this.paddingBottom = padding;
		this.paddingSide = padding;
		this.paddingHorizontal = padding;
		this.paddingVertical = padding;
	}

	/** Stores an attribute (an Integer, Boolean, String or style) under its key. */
	public void setAttribute(int key, Object value) {
		attributes.put(new Integer(key), value);
	}

	public Object getObjectAttribute(int key) {
		return attributes.get(new Integer(key));
	}

	public Integer getInteger(int key) {
		Object value = getObjectAttribute(key);
		return value instanceof Integer ? (Integer) value : null;
	}

	public Boolean getBoolean(int key) {
		Object value = getObjectAttribute(key);
		return value instanceof Boolean ? (Boolean) value : null;
	}

	public String getString(int key) {
		Object value = getObjectAttribute(key);
		return value instanceof String ? (String) value : null;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Called when a screen replaces this style by another one. Styles are shared and hold no
	 * images of their own, so there is nothing to free.
	 */
	public void release() {
	}
}
