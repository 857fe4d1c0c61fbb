/*
 * Text item that wraps its text to the available width, measures the wrapped block and draws each
 * line left aligned, centred or right aligned. paintText reads the lines and font that layoutText
 * sets. Setting the text or style calls invalidate. The kind value picks the tag name: 2 gives
 * button, 1 gives a link and any other value gives a paragraph.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A label that may optionally be used as a link or a button.
 * 
 * 
 */
public class TextLabel extends Item {
  public String text;

  /** The lines into which the text has been wrapped. */
  public String[] lines;

  public int color;

  public Font font;

  public TextLabel(String label, String text) {
    this(label, text, 0);
  }

  public TextLabel(String label, String text, AlertListener style) {
    this(label, text, 0, style);
  }

  public TextLabel(String label, String text, int kind) {
    this(label, text, kind, null);
  }

  public TextLabel(String label, String text, int kind, AlertListener style) {
    super(label, 0, kind, style);
    this.text = text;
  }

  public String getText() {
    return text;
  }

  /** Sets the label's text. */
  public void setText(String text) {
    setTextAndStyle(text, null);
  }

  /** Sets the label's text and style in one call. */
  public void setTextAndStyle(String text, AlertListener style) {
    // A null style keeps the current font and colour, so setText changes only the text.
    if (style != null) {
      applyStyle(style);
    }

    this.text = text;
    // A null text also drops the wrapped lines. Otherwise the old lines stay until layoutText
    // wraps the new text.
    if (text == null) {
      lines = null;
    }
    invalidate();
  }

  public void paintText(int x, int y, int contentStartX,
                           int contentEndX, Graphics g) {
    if (text != null) {
      g.setFont(font);
      g.setColor(color);
      int fontSpace = font.getHeight() + lineSpacing;
      int centerX = 0;
      // The centre is computed once, from the content bounds, and used for every line.
      if (centered) {
        centerX = contentStartX + (contentEndX - contentStartX) / 2;
      }
      for (int i = 0; i < lines.length; i++) {
        String line = lines[i];

        // Only the first line starts at x. Later lines start at contentStartX, so the first line
        // may begin at an offset.
        int lineX = x;
        int flags = 0;
        // Right alignment takes precedence when centred is also set.
        if (rightAligned) {
          lineX = contentEndX;
          flags = Graphics.TOP | Graphics.RIGHT;
        } else if (centered) {
          lineX = centerX;
          flags = Graphics.TOP | Graphics.HCENTER;
        } else {
          flags = Graphics.TOP | Graphics.LEFT;
        }
        g.drawString(line, lineX, y, flags);

        // next line
        x = contentStartX;
        y += fontSpace;
      }
    }

  }

  public void layoutText(int width, int lct) {
    // The default font is chosen only when there is text and no style has given a font.
    if (text != null && font == null) {
      font = Font.getDefaultFont();
    }
    if (text == null) {
      contentHeight = 0;
      contentWidth = 0;
      lines = null;
      return;
    }
    String[] ls = StringUtil.wrap(text, font, width, lct);
    int fontHeight = font.getHeight();
    // The height is the number of lines times (font height plus spacing), minus one spacing
    // because no gap follows the last line. Example: 3 lines, height 12, spacing 2 gives 40.
    this.contentHeight = (ls.length * (fontHeight + lineSpacing))
      - lineSpacing;

    // calculate max. width of all lines
    int maxLineWidth = 0;
    for (int i = 0; i < ls.length; i++) {
      String ln = ls[i];
      int lineWidth = font.stringWidth(ln);
      if (lineWidth > maxLineWidth) {
        maxLineWidth = lineWidth;
      }
    }

    // The content width is that of the widest wrapped line, not the offered width.
    this.contentWidth = maxLineWidth;
    lines = ls;
  }

  /**
   * Updates the style with the given style class.
   */
  public void applyStyle(AlertListener style) {
    super.applyStyle(style);
    // Colour and font come from the style and are used by paintText and layoutText.
    this.color = style.getColor();
    this.font = style.font;
  }

  public String getTagName() {
    if (kind == 2) {
      return "button";
    } else if (kind == 1) {
      return "a";
    } else {
      return "p";
    }
  }
}
