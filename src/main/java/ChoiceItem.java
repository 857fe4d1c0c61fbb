/*
 * Renders a list entry that may carry a checkbox or radio indicator to the left of its icon and
 * text. layout picks or draws the indicator images, reserves their width, lays the text out in
 * what remains and works out the vertical offsets. paintAt then draws the indicator and hands the
 * shifted area to the inherited painting. setSelected and toggle only swap which prepared image is
 * current, so layout must run before an indicator can appear. The indicator images are static,
 * drawn once and shared by every instance.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceItem extends IconItem {
	/**
	 * These are shared across all instances; each is drawn the first time any checkable item needs
	 * it and is reused afterwards.
	 */
	private static Image selectedRadioImage, unselectedRadioImage,
			selectedBoxImage, unselectedBoxImage;
	private boolean isCheckbox;
	private Image selectedImage;
	private Image unselectedImage;
	public boolean selected;
	private Image currentImage;
	private int imageSpace;
	private int imageOffsetY;
	public boolean isCheckable;
	private int type, color2;
	private boolean hideUnselected;
	private int imageTop;

	public ChoiceItem(String label, Image image, int type, AlertListener style) {
		super(label, image, style);
		this.type = type;
		// Only MULTIPLE and EXCLUSIVE lists get an indicator; IMPLICIT and the other types lay out
		// and paint as a plain icon item.
		isCheckable = type == Choice.MULTIPLE || type == Choice.EXCLUSIVE;
		isCheckbox = type == Choice.MULTIPLE;
		focusable = 3;
	}

	public String getTagName() {
		if (type == Choice.EXCLUSIVE)
			return "radiobox";
		if (type == Choice.MULTIPLE)
			return "checkbox";
		if (type == Choice.IMPLICIT)
			return "listitem";

		return "popup";
	}

	public void layout(int width, int height) {
		// check whether it's checkable
		if (!isCheckable) {
			super.layout(width, height);
			return;
		}
		// check the selected image
		if (selectedImage == null) {
			selectedImage = createSelectedImage();
		}
		if (unselectedImage == null && !hideUnselected) {
			unselectedImage = createUnselectedImage();
		}
		// calculate the width image for choiceItem
		int imageWidth = selectedImage.getWidth();
		if (!hideUnselected
				&& unselectedImage.getWidth() > imageWidth) {
			imageWidth = unselectedImage.getWidth();
		}
		// This is the width reserved left of the text: the wider indicator plus the gap, e.g. 12 +
		// 2 = 14 for a box with a gap of 2.
		imageSpace = gap + imageWidth;
		// calculate the height image for choiceItem
		int imageHeight = selectedImage.getHeight();
		if (!hideUnselected
				&& unselectedImage.getHeight() > imageHeight) {
			imageHeight = unselectedImage.getHeight();
		}

		// layout text
		super.layout(width - imageSpace, height - imageSpace);

		contentWidth += imageSpace;
		// A taller indicator pushes the text down: a 12-pixel box beside 8 pixels of text gives
		// imageOffsetY 4 and contentHeight 12. Otherwise the text height stays and the alignment
		// bits place the indicator: with 20 pixels of text and a 12-pixel image, imageTop is 0, 8
		// or 4.
		if (contentHeight < imageHeight) {
			imageOffsetY = imageHeight - contentHeight;
			contentHeight = imageHeight;
			imageTop = 0;
		} else {
			// vertical alignment bits of the style
			if ((layout & 0x10) == 0x10) {
				imageTop = 0;
			} else if ((layout & 0x20) == 0x20) {
				imageTop = contentHeight - imageHeight;
			} else {
				imageTop = (contentHeight - imageHeight) / 2;
			}
			imageOffsetY = 0;
		}

		// currentImage is chosen here as well as in setSelected, since the selection may be set
		// before the images exist.
		if (selected) {
			currentImage = selectedImage;
		} else {
			currentImage = unselectedImage;
		}

	}

	private Image createSelectedImage() {
		if (isCheckbox) {
			// it is a multiple checkbox choiceItem
			if (selectedBoxImage == null) {
				// selected image for multiple choice:
				// draw a rectangle
				// draw diagonal lines

				selectedBoxImage = Image.createImage(12, 12);
				// The result is a 12 by 12 box with a two-pixel border and both diagonals, all
				// drawn in color2.
				Graphics g = selectedBoxImage.getGraphics();
				g.setColor(color2);
				g.drawRect(0, 0, 11, 11);
				g.drawRect(1, 1, 9, 9);
				g.drawLine(0, 0, 11, 11);
				g.drawLine(11, 0, 0, 11);
			}
			return selectedBoxImage;
		}
		// it is a single exclusive radiobox choiceItem
		if (selectedRadioImage == null) {
			// The result is an 11 by 11 square of color2 holding a white disc inset by one pixel
			// and a color2 dot of diameter 5 inset by three.
			int size = 11;
			selectedRadioImage = Image.createImage(size, size);
			Graphics g = selectedRadioImage.getGraphics();
			g.setColor(color2);
			g.fillRect(0, 0, size + 1, size + 1);
			g.setColor(0xffffff);
			g.fillArc(1, 1, size - 2, size - 2, 0, 360);
			g.setColor(color2);
			g.fillArc(3, 3, size - 6, size - 6, 0, 360);
		}

		return selectedRadioImage;
	}

	private Image createUnselectedImage() {
		// check whether it is a checkbox or radiobox
		if (isCheckbox) {
			// it is a checkbox
			if (unselectedBoxImage == null) {
				unselectedBoxImage = Image.createImage(12, 12);
				Graphics g = unselectedBoxImage.getGraphics();
				g.setColor(color2);
				g.drawRect(0, 0, 11, 11);
				g.drawRect(1, 1, 9, 9);
			}

			return unselectedBoxImage;
		}
		// for single selection, it is a radiobox

		if (unselectedRadioImage == null) {
			// This draws the same square and white disc as the selected radio image, without the
			// inner dot.
			int size = 11;
			unselectedRadioImage = Image.createImage(size, size);
			Graphics g = unselectedRadioImage.getGraphics();
			g.setColor(color2);
			g.fillRect(0, 0, size + 1, size + 1);
			g.setColor(0xffffff);
			g.fillArc(1, 1, size - 2, size - 2, 0, 360);
		}
		return unselectedRadioImage;
	}

	public void paintAt(int x, int y, int w, int h, Graphics g) {
		// do any drawing here under checkable choiceItem
		if (isCheckable) {
			// currentImage stays null until layout has built the images, so no indicator is drawn
			// before then, although the text still shifts.
			if (currentImage != null) {
				g.drawImage(currentImage, x, y + imageTop,
						Graphics.LEFT | Graphics.TOP);
			}
			x += imageSpace;
			w += imageSpace;
			// Moves the text start past the reserved indicator column and down by the offset
			// computed in layout.
			y += imageOffsetY;

		}
		super.paintAt(x, y, w, h, g);

	}

	public void applyStyle(AlertListener parentStyle) {
		super.applyStyle(parentStyle);

		if (!isCheckable) {
			return;
		}
		Object owner = null;
		if (this.parent != null) {
			owner = this.parent.style;

		}

	}

	public void setSelected(boolean select) {
		this.selected = select;
		if (select) {
			currentImage = selectedImage;
		} else {
			currentImage = unselectedImage;
		}

	}

	/**
	 * Flips the selection and swaps the current indicator; no repaint is requested here.
	 */
	public void toggle() {
		setSelected(!selected);
	}

	public void copyStyleFrom(Item src) {
		// Only the text style is copied; selection, type and images keep their values.
		textStyle = src.textStyle;
	}
}
