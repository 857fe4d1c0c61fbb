/*
 * A text label that can show an image beside, above or below its text. layoutText reserves room
 * for the icon and stores the icon size and the vertical offsets of icon and text; paintText then
 * reads those same fields to place both, so layout must run before painting. setIcon invalidates
 * the item so the next layout measures the new image, and setAlignment clears initialised because
 * layout branches on the alignment. With no icon, both methods behave like the plain label.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconItem extends TextLabel {
	
	public IconItem( String label, Image img ) {
		this( null, label, img, null );
	}

	public IconItem( String label, Image img, AlertListener listener ) {
		this( null, label, img, listener );
	}
	
	public IconItem( String name, String label, Image img, AlertListener listener ) {
		super( name, label, 1, listener );
		
		// A null image leaves icon null, so layout and painting fall back to the plain label.
		if ( img != null ) {
			setIcon( img );
		}
	}
	
	public String getTagName() {
		return "icon";
	}
	
	public void applyStyle( AlertListener listener ) {
		super.applyStyle( listener );
	}
	
	public Image icon;
	
	// vertical offset of the text when the icon is taller
	private int textOffset;
	// vertical offset of the icon when the text is taller
	private int iconOffset;
	/**
	 * Icon width, plus horizontal padding when the icon sits left or right; paintText shifts the
	 * text by it.
	 */
	private int iW;
	/**
	 * Icon height, plus vertical padding when the icon sits above or below; paintText moves the
	 * text down by it for TOP.
	 */
	private int iH;
	
	/**
	 * LEFT and RIGHT put the icon beside the text and TOP and BOTTOM stack it; any other value is
	 * laid out like the stacked case but painted centred over the content.
	 */
	private int alignment = Graphics.LEFT;
	
	public void setIcon( Image img ) {
		setIcon( img, null );
	}
	
	public void setIcon( Image img, AlertListener listener ) {
		if ( listener != null ) {
			applyStyle( listener );
		}
		
		icon = img;
		// The old layout was sized for the previous image, so it is invalidated.
		invalidate();
	}

	public void setAlignment( int alignment ) {
		this.alignment = alignment;
		// Layout results depend on the alignment, so initialised is cleared.
		initialised = false;
	}
	
	public boolean showText = true;
	
	public void layoutText( int firstLineWidth, int lineWidth ) {
		if ( icon == null ) {
			super.layoutText( firstLineWidth, lineWidth );
			
			return;
		}
		
		iW = icon.getWidth();
		iH = icon.getHeight();
		
		// Side by side, the text lines get narrower by the icon width plus padding, and the item
		// height is the larger of icon and text.
		if ( alignment == Graphics.LEFT || alignment == Graphics.RIGHT ) {
			iW += paddingHorizontal;
			firstLineWidth -= iW;
			lineWidth -= iW;
			if ( showText ) {
				super.layoutText( firstLineWidth, lineWidth );
			} else {
				contentWidth = 0;
				contentHeight = iH;
			}
            if ( iH > contentHeight ) {
               iconOffset = 0;
				
				// Vertical placement comes from the TOP and BOTTOM bits of layout; both or neither
				// centres. Example: icon 40 high, text 16 high gives textOffset 12 when centred,
				// 24 at the bottom.
				int va = layout & (Graphics.TOP | Graphics.BOTTOM);
				if ( va == (Graphics.TOP | Graphics.BOTTOM) || va == 0 ) {
					textOffset = (iH - contentHeight) / 2;
				} else if ( va == Graphics.BOTTOM ) {
					textOffset = iH - contentHeight;
				} else {
					textOffset = 0;
				}
				
				contentHeight = iH;
            } else {
               // Here the text is taller, so the icon is offset instead, by the same rule.
               // Example: text 48, icon 32 gives iconOffset 8 when centred.
               if ( contentHeight > iH ) {
				   textOffset = 0;

				   int va = layout & (Graphics.TOP | Graphics.BOTTOM);
				   if ( va == (Graphics.TOP | Graphics.BOTTOM) || va == 0 ) {
					   iconOffset = (contentHeight - iH) / 2;
				   } else if ( va == Graphics.BOTTOM ) {
					   iconOffset = contentHeight - iH;
				   } else {
					   iconOffset = 0;
				   }
               } else {
				   iconOffset = 0;
				   textOffset = 0;
               }
            }
			
			// With expand and a right icon, the text takes the whole first-line width, so the icon
			// lands at the far right edge.
			if ( layoutExpand && alignment == Graphics.RIGHT ) {
				contentWidth = firstLineWidth;
			}
			
			// The icon width and padding taken off the text widths above are added back to the
			// item width.
			contentWidth += iW;
		} else {
			// Stacked: the heights add and the width is the larger of icon and text.
			iH += paddingVertical;
			if ( showText ) {
				super.layoutText( firstLineWidth, lineWidth );
			} else {
				contentHeight = 0;
				contentWidth = 0;
			}
			contentHeight += iH;
			if ( iW > contentWidth ) {
				contentWidth = iW;
			}
		}
	}
	
	public void paintText( int x, int y, int leftBorder, int rightBorder, Graphics g ) {
		if ( icon != null ) {
			if ( alignment == Graphics.LEFT ) {
				g.drawImage( icon, x, y + iconOffset, Graphics.LEFT | Graphics.TOP );
				x += iW;
				leftBorder += iW;
				y += textOffset;
			} else if ( alignment == Graphics.RIGHT ) {
				// contentWidth already includes iW, so a right-anchored icon ends at the content's
				// right edge; rightBorder shrinks so the text stays clear of it.
				g.drawImage( icon, x + contentWidth, y + iconOffset, Graphics.RIGHT | Graphics.TOP );
				rightBorder -= iW;
				y += textOffset;
			} else if ( alignment == Graphics.TOP ) {
				int centerX = leftBorder + (rightBorder - leftBorder) / 2;
				g.drawImage( icon, centerX, y, Graphics.HCENTER | Graphics.TOP );
				// The text starts below the icon and its padding.
				y += iH;
			} else if ( alignment == Graphics.BOTTOM ) {
				int centerX = leftBorder + (rightBorder - leftBorder) / 2;
				// The icon is bottom-anchored at the content's bottom, and the text keeps the
				// original y.
				int iconY = y + contentHeight;
				g.drawImage( icon, centerX, iconY, Graphics.HCENTER | Graphics.BOTTOM );
			} else {
				// No offset is applied, so the icon is drawn centred over the whole content, on
				// top of the text area.
				int centerX = leftBorder + (rightBorder - leftBorder) / 2;
				int iconY = y + contentHeight / 2;
				g.drawImage( icon, centerX, iconY, Graphics.HCENTER | Graphics.VCENTER );
			}
		}
		
		if ( showText ) {
			super.paintText( x, y, leftBorder, rightBorder, g );
		}
	}
}
