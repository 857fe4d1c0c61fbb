/*
 * Draws a progress bar with an optional numeric value label, either for a known maximum or as an
 * indefinite busy indicator. layout sizes the item from the style settings and fonts, then builds
 * an offscreen buffer that paintAt copies. setValue checks or clamps the value and refreshes that
 * buffer. An indefinite gauge in CONTINUOUS_RUNNING registers with RepaintThread while shown, and
 * the periodic animate calls shift animOffset and redraw the stripes. applyStyle sets the colours,
 * fill mode and label options that the next layout uses.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProgressGauge extends Item {
	private static int defaultStyle = 1;

	private int value;
	private String valueText;
	private int maxValue;
	private boolean interactive;

	private int fillColor = 0xff;
	// 1: segmented bar, 0: plain fill
	private int fillMode = 1;
	private int segmentPadding = 6;
	private int segmentWidth = 3;
	private int backgroundColor = 0xffffff;
	private Image segmentImage;
	private int imageY;

	private Image buffer;

	private boolean indefinite;
	private int animOffset;

	private boolean showLabel = true;
	private int labelColor;
	private Font labelFont;
	private int labelWidth;
	// 0: left, 1: right, 2: centered
	private int labelLayout = 0;
	private boolean shown;
	// A container that draws and animates this gauge for it; none does, so the gauge animates itself.
	private ItemContainer container;

	public ProgressGauge(String label, boolean interactive, int maxValue,
			int initialValue) {
		this(label, interactive, maxValue, initialValue, null);

	}

	/**
	 * A definite gauge needs 0 <= initialValue <= maxValue, and a non-interactive INDEFINITE gauge
	 * needs one of the four idle or running states; anything else throws IllegalArgumentException.
	 */
	public ProgressGauge(String label, boolean interactive, int maxValue,
			int initialValue, AlertListener style) {
		super(label, 0, 0, style);

		if (interactive) {
			if (maxValue < 0) {
				throw new IllegalArgumentException();
			}
			if (initialValue < 0 || initialValue > maxValue) {
				throw new IllegalArgumentException();
			}
		} else {
			if (maxValue == Gauge.INDEFINITE) {
				indefinite = true;
				this.maxValue = 20;
				if (initialValue != Gauge.CONTINUOUS_IDLE
						&& initialValue != Gauge.INCREMENTAL_IDLE
						&& initialValue != Gauge.CONTINUOUS_RUNNING
						&& initialValue != Gauge.INCREMENTAL_UPDATING) {
					throw new IllegalArgumentException();
				}
			} else {
				if (maxValue < 0) {
					throw new IllegalArgumentException();
				}
				if (initialValue < 0 || initialValue > maxValue) {
					throw new IllegalArgumentException();
				}
			}
		}

		this.interactive = interactive;
		if (interactive) {
			focusable = 3;
		}
		this.maxValue = maxValue;
		this.indefinite = maxValue == Gauge.INDEFINITE;
		setValue(initialValue);
	}

	public void setValue(int value) {
		// For an indefinite gauge the value is a state constant rather than a number, and any
		// other value throws.
		if (indefinite) {
			// Leaving CONTINUOUS_RUNNING removes the gauge from the repaint thread. Entering it
			// registers the gauge only while it is shown; showNotify registers it otherwise.
			if (this.value == Gauge.CONTINUOUS_RUNNING && value != Gauge.CONTINUOUS_RUNNING) {
				RepaintThread.unregister(this);
			}
			if (value == Gauge.CONTINUOUS_IDLE) {
				animOffset = 0;
			} else if (value == Gauge.CONTINUOUS_RUNNING) {
				if (shown && this.value != Gauge.CONTINUOUS_RUNNING) {
					RepaintThread.register(this);
				}
			} else if (value == Gauge.INCREMENTAL_IDLE) {
				animOffset = 0;
			} else if (value == Gauge.INCREMENTAL_UPDATING) {
				// Each INCREMENTAL_UPDATING call advances one step and wraps to 0 once the step
				// passes maxValue.
				animOffset++;
				if (animOffset > maxValue) {
					animOffset = 0;
				}
			} else {
				throw new IllegalArgumentException();
			}
		} else {
			// Definite values are clamped rather than rejected: with maxValue 10, 15 becomes 10
			// and -3 becomes 0.
			if (value < 0) {
				value = 0;
			} else if (value > maxValue) {
				value = maxValue;
			}
		}

		this.value = value;
		valueText = Integer.toString(value);
		// Buffers are refreshed here only while the gauge is visible and no container draws it;
		// layout builds them otherwise.
		if (container == null && visible) {
			if (indefinite) {
				updateIndefiniteBuffer();
			} else if (segmentImage == null && fillMode != 0) {
				createBuffer();
			}
		}
		if (visible) {
			notifyChanged();
		}
	}

	/**
	 * Builds the filled part of a definite bar as an image as wide as the value's share of the
	 * bar. It tiles the segment image if there is one, or else fills the area and cuts stripes
	 * into it.
	 */
	private void createBuffer() {
		// Takes the percentage first, with integer division. Value 3 of 8 on a 100-pixel bar gives
		// 37 and then 37 pixels. A maximum of 0 holds only the value 0, an empty bar.
		int k = value * 100 / Math.max(maxValue, 1) * (contentWidth - labelWidth) / 100;
		if (k == 0) {
			k = 1; // avoid creating empty images
		}

		buffer = Image.createImage(k, contentHeight);
		Graphics g = buffer.getGraphics();

		if (segmentImage != null) {
			int skip = segmentImage.getWidth();
			for (int i = 0; i < k; i += skip) {
				g.drawImage(segmentImage, i, 0, Graphics.LEFT | Graphics.TOP);
			}
		} else if (fillMode == 1) {
			g.setColor(fillColor);
			g.fillRect(0, 0, k, contentHeight);
			g.setColor(backgroundColor);
			// Background stripes segmentWidth wide are cut every segmentPadding + segmentWidth
			// pixels, starting at segmentPadding: with 6 and 3 the stripes start at 6, 15 and 24.
			for (int i = segmentPadding; i < k; i += segmentPadding
					+ segmentWidth) {
				g.fillRect(i, 0, segmentWidth, contentHeight);
			}
		} else {
			g.setColor(fillColor);
			g.fillRect(0, 0, k, contentHeight);
		}
	}

	/**
	 * Redraws the indefinite bar into the buffer that layout created. Idle states clear it.
	 * CONTINUOUS_RUNNING fills it and cuts stripes shifted by animOffset. INCREMENTAL_UPDATING
	 * draws blocks up to a length proportional to animOffset.
	 */
	private void updateIndefiniteBuffer() {
		Graphics g = buffer.getGraphics();
		if (value == Gauge.CONTINUOUS_IDLE || value == Gauge.INCREMENTAL_IDLE) {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, contentWidth, contentHeight);
		} else if (value == Gauge.CONTINUOUS_RUNNING) {
			g.setColor(fillColor);
			g.fillRect(0, 0, contentWidth, contentHeight);
			g.setColor(backgroundColor);
			int skip = segmentPadding + segmentWidth;
			// Starting one stride left of animOffset covers the left edge: with animOffset 4 and a
			// stride of 9, stripes start at -5, 4 and 13.
			for (int i = animOffset - skip; i < contentWidth; i += skip) {
				g.fillRect(i, 0, segmentWidth, contentHeight);
			}
		} else {
			// With animOffset 5, maxValue 20 and a width of 80, k is 25 * 80 / 100 = 20 pixels of
			// blocks.
			int k = animOffset * 100 / maxValue * contentWidth / 100;
			g.setColor(backgroundColor);
			g.fillRect(0, 0, contentWidth, contentHeight);
			g.setColor(fillColor);

			int skip = segmentPadding + segmentWidth;
			for (int i = 0; i < k; i += skip) {
				g.fillRect(i, 0, segmentPadding, contentHeight);
			}
		}
	}

	public void paintAt(int x, int y, int leftBorder, int rightBorder, Graphics g) {
		// A left-aligned label is drawn first and moves the bar right by labelWidth.
		if (showLabel && labelLayout == 0) {
			g.setFont(labelFont);
			g.setColor(labelColor);
			g.drawString(valueText, x, y, Graphics.TOP | Graphics.LEFT);
			x += labelWidth;
		}

		if (indefinite) {
			if (segmentImage != null) {
				g.drawImage(segmentImage, x + animOffset, y + imageY,
						Graphics.LEFT | Graphics.TOP);
			} else if (buffer != null) {
				g.drawImage(buffer, x, y + imageY, Graphics.LEFT | Graphics.TOP);
			}
		} else if (segmentImage != null) {
			if (value != 0) {
				// The segment image is cut by a clip proportional to the value: width 100 and
				// value 3 of 8 give 37 pixels. The old clip is saved and restored so that later
				// painting is not clipped.
				int w = segmentImage.getWidth() * value / maxValue;

				int cx = g.getClipX();
				int cy = g.getClipY();
				int cw = g.getClipWidth();
				int ch = g.getClipHeight();

				g.clipRect(x, cy, w, ch);
				g.drawImage(segmentImage, x, y + imageY, Graphics.LEFT
						| Graphics.TOP);
				g.setClip(cx, cy, cw, ch);
			}
		} else if (fillMode == 0) {
			g.setColor(fillColor);
			// Plain fill is drawn directly without a buffer; the +1 widens and heightens the
			// rectangle by one pixel.
			g.fillRect(x, y, (contentWidth - labelWidth) * value / Math.max(maxValue, 1) + 1,
					contentHeight + 1);
		} else {
			g.drawImage(buffer, x, y, Graphics.LEFT | Graphics.TOP);
		}

		if (showLabel) {
			if (labelLayout == 1) {
				g.setFont(labelFont);
				g.setColor(labelColor);
				g.drawString(valueText, rightBorder, y, Graphics.TOP | Graphics.RIGHT);
			} else if (labelLayout == 2) {
				g.setFont(labelFont);
				g.setColor(labelColor);
				// A centered label uses the midpoint of the given borders, not of the bar.
				g.drawString(valueText, leftBorder + ((rightBorder - leftBorder) >> 1), y,
						Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	public void layout(int width, int maxWidth) {
		// labelWidth reserves room for the widest value, which is the digits of maxValue plus gap;
		// for maxValue 100 that is the width of "100" plus gap.
		labelWidth = 0;
		int hh = 0;

		if (indefinite) {
			showLabel = false;
		}

		if (showLabel) {
			if (labelFont == null) {
				labelFont = Font.getDefaultFont();
			}
			hh = labelFont.getHeight();
			labelWidth = labelFont.stringWidth("" + maxValue) + gap;

		}

		// Height comes from the preferred height, else the segment image, else 10 pixels, and is
		// raised to the label font height when that is taller.
		if (preferredHeight > 0) {
			contentHeight = preferredHeight;

			if (segmentImage != null) {
				int h = segmentImage.getHeight();
				// vertical alignment bits of the style
				if ((layout & 0x30) == 0x20) {
					imageY = preferredHeight - h;
				} else if ((layout & 0x30) == 0x30) {
					imageY = (preferredHeight - h) / 2;
				}
			}
		} else {
			if (segmentImage != null) {
				contentHeight = segmentImage.getHeight();
			} else {
				contentHeight = 10;
			}
		}

		if (contentHeight < hh) {
			contentHeight = hh;
		}

		// Width is chosen in this order: the segment image's own width, the preferred width, the
		// full maxWidth when filling, a third of maxWidth but at least 10 when the 0x400 bit is
		// set, and else width. The first two also add the label width.
		if (segmentImage != null && !indefinite && preferredWidth == 0) {
			contentWidth = segmentImage.getWidth() + labelWidth;
		} else if (preferredWidth > 0) {
			contentWidth = preferredWidth + labelWidth;
		} else if (fillAvailable) {
			contentWidth = maxWidth;
		} else if ((layout & 0x400) == 0x400) {
			contentWidth = Math.max(maxWidth / 3, 10);
		} else {
			contentWidth = width;
		}

		// For an indefinite gauge, maxValue becomes the animation range. With a segment image it
		// is pixels for the continuous states and whole image widths otherwise; without an image
		// it is 20 steps.
		if (indefinite) {
			if (segmentImage != null) {
				if (value == Gauge.CONTINUOUS_IDLE || value == Gauge.CONTINUOUS_RUNNING) {
					maxValue = contentWidth;
				} else {
					maxValue = contentWidth / segmentImage.getWidth();
				}
			} else {
				maxValue = 20;
			}

			int w = contentWidth - labelWidth;
			int h = contentHeight;
			// A bar with no width or height left after the label cannot hold a buffer image, so
			// layout throws.
			if (w <= 0 || h <= 0) {
				throw new IllegalArgumentException();
			}
			buffer = Image.createImage(w, h);
			updateIndefiniteBuffer();
		} else if (segmentImage == null && fillMode != 0) {
			createBuffer();
		}
	}

	public String getTagName() {
		return "gauge";
	}

	public void applyStyle(AlertListener style) {
		super.applyStyle(style);

		// bar fill color
		Integer integer = style.getInteger(18);
		if (integer != null) {
			fillColor = integer.intValue();
		}

		// bar fill mode
		integer = style.getInteger(21);
		if (integer != null) {
			if (integer.intValue() == 0) {
				fillMode = 1;
			} else {
				fillMode = 0;
			}
		}

		// bar background color
		integer = style.getInteger(22);
		if (integer != null) {
			backgroundColor = integer.intValue();
		}

		// The label settings are skipped while maxValue holds INDEFINITE.
		if (maxValue != Gauge.INDEFINITE) {
			// whether the value label is shown
			Boolean b = style.getBoolean(25);
			if (b != null) {
				showLabel = b.booleanValue();
			}
			if (style.font != null) {
				labelFont = style.font;
			}
			labelColor = style.getColor();
		}
	}

	public boolean handleKey(int key, int action) {
		if (!interactive) {
			return false;
		} else if (action == Canvas.RIGHT) {
			// Right and left step the value by one and repaint. At either limit the key still
			// returns true.
			if (value < maxValue) {
				value++;
				setValue(value);
				repaint();
				return true;
			}
			return true;
		} else if (action == Canvas.LEFT) {
			if (value > 0) {
				value--;
				setValue(value);
				repaint();
				return true;
			}
			return true;
		}
		return false;
	}

	public boolean animate() {
		boolean anim = super.animate();
		if (container != null) {
			return anim;
		}

		// Advances the running animation one step per call and returns true, so RepaintThread
		// repaints this item's area. Without a segment image the offset cycles from 0 to
		// segmentPadding + segmentWidth, e.g. 0 to 9. With one, it restarts at minus the image
		// width after passing maxValue, so the image slides in from the left.
		if (indefinite && value == Gauge.CONTINUOUS_RUNNING && visible) {
			animOffset++;
			if (segmentImage == null) {
				if (animOffset > segmentPadding + segmentWidth) {
					animOffset = 0;
				}
				updateIndefiniteBuffer();
			} else if (animOffset > maxValue) {
				animOffset = -segmentImage.getWidth();
			}
			return true;
		}
		return anim;
	}

	public void hideNotify() {
		super.hideNotify();
		// Registration follows visibility, so a running gauge animates only while shown; the shown
		// flag lets setValue register it later.
		if (indefinite && value == Gauge.CONTINUOUS_RUNNING) {
			RepaintThread.unregister(this);
		}
		shown = false;
	}

	public void showNotify() {
		super.showNotify();
		if (indefinite && value == Gauge.CONTINUOUS_RUNNING) {
			RepaintThread.register(this);
		}
		shown = true;
	}

}
