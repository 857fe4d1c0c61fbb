/*
 * Full-screen MIDP canvas that lays out and paints a screen from an optional title item, an
 * optional sub item, an optional ItemContainer body and a CommandBar at the bottom, and routes key
 * input between them. Layout is computed lazily: the first showNotify or paint calls initLayout,
 * which measures the command bar and then calls layoutContent to store the body rectangle (bodyX,
 * bodyY, bodyWidth, contentHeight) that paintNavigation later clips to. paint, keyPressed and
 * isDirty synchronize on one private lock, so they never interleave. Commands pass through an
 * inner dispatcher that offers them to the focused item before the screen's own listener.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas implements Paintable {
   /**
    * Screen size in pixels, set by initLayout and sizeChanged; 240x320 is used while getWidth
    * still reports 0.
    */
   public int width;
   public int height;
   /**
    * Height the body may use above the command bar; setFullScreenMode switches it between the
    * whole height and normalHeight.
    */
   public int visibleHeight;
   public int normalHeight;
   public AlertListener style;
   public Background background;
   public Border border;
   /**
    * Alignment and shrink flags decoded from the style's layout bits in applyStyle and read by
    * paint and paintNavigation.
    */
   private boolean centered;
   private boolean rightAligned;
   private boolean verticallyCentered;
   private boolean bottomAligned;
   private boolean shrinkWidth;
   private boolean shrinkHeight;
   public ItemContainer navigator;
   /**
    * Set on every key press, repeat and release and each time the screen is shown.
    */
   public long lastInputTime;
   /**
    * Height of the command bar, which sits below visibleHeight.
    */
   public int commandHeight;
   public Item currentItem;
   public Item titleItem;
   private Item subItem;
   public int titleHeight;
   public int subHeight;
   /**
    * Height left for the body after paddings, title, sub item and bodyOffset, computed by
    * layoutContent.
    */
   public int contentHeight;

   private CommandDispatcher commandDispatcher;
   public String defaultTitle;
   private final Object lock = new Object();

   /**
    * Becomes true at the end of initLayout; until then paint and showNotify run initLayout and
    * isDirty reports false.
    */
   private boolean initialized;

   /**
    * Cleared by setFullScreenMode(true); paint draws the title only while this is set.
    */
   private boolean showTitle = true;

   /**
    * Arrow state is set by paintNavigation from the navigator's scrolling, and overridden by the
    * command bar's scroll state while its menu is open.
    */
   private boolean showArrows;

   private boolean showUpArrow, showDownArrow;

   private int arrowColor;

   /**
    * Arrow geometry computed once per initLayout from the command bar's font height and paddings.
    */
   private int arrowX, arrowY, arrowSize, arrowBase;

   /**
    * The BACK, CANCEL or EXIT command with the lowest priority value; sent on key code -11 in
    * keyPressed.
    */
   private Command backCommand;

   /**
    * The OK command with the highest priority value; sent on FIRE in keyPressed.
    */
   private Command okCommand;

   private final CommandBar commandBar;

   private boolean shifted;

   private AlertListener titleStyle;

   /**
    * Commands that setItem added to the bar for an item; removeItem takes them off again.
    */
   private ListenerCache addedCommands;

   private boolean hideCommands;

   private TextLabel scrollBar;

   private boolean showScrollBar;

   /**
    * Extra gap that layoutContent leaves between the title and sub item and the body.
    */
   public int bodyOffset;

   public int bodyX, bodyY;

   public int bodyWidth;

   private int leftPadding, rightPadding, topPadding, bottomPadding;

   /**
    * Taken from the style's boolean attribute 116; when true, showNotify chooses a backdrop that
    * paint draws beneath this screen.
    */
   private boolean transparent;

   private Paintable backdrop;

   /**
    * Created in showNotify and dropped in hideNotify; painted over the backdrop before the body.
    */
   private Background overlay;

   /**
    * Notified at most once per key press through fireChange.
    */
   public ScreenListener listener;

   private boolean listenerNotified;

   public ActionHandler changeListener;

   /**
    * The navigator exists only when hasItemList is true; without it getFocusedItem falls back to
    * currentItem. super.setFullScreenMode is called rather than the override, so showTitle stays
    * true and no repaint is requested during construction.
    */
   public BaseCanvas(String title, AlertListener style, boolean hasItemList) {
      super();
      if (hasItemList) {
         this.navigator = new ItemContainer(true);
         this.navigator.screen = this;
         this.navigator.topLevel = true;
      }

      this.style = style;
      this.commandDispatcher = new CommandDispatcher();
      this.commandBar = new CommandBar(this, DisplayHelper.commandBarStyle);
      super.setFullScreenMode(true);
      this.setTitle(title);
   }

   /**
    * Measures the screen, applies a style, sizes the command bar and arrows, and lays out the
    * body; it runs again after a real size change.
    */
   private void initLayout() {
      super.setFullScreenMode(true);
      this.height = this.getHeight();
      this.visibleHeight = this.getHeight();
      this.normalHeight = this.visibleHeight;
      this.width = this.getWidth();
      if(this.width == 0) {    // fall back to a default screen size until sizeChanged is called
         this.width = 240;
         this.height = 320;
      }

      // The repaint thread is one shared static instance; it is created here only if absent and
      // started only after initialized has been set.
      boolean startRepaintThread = false;
      if(DisplayHelper.repaintThread == null) {
         DisplayHelper.repaintThread = new RepaintThread();
         startRepaintThread = true;
      }

      // A given style is applied as is (applyStyle releases nothing when the style is unchanged);
      // without one, the subclass default title and the default style for this screen are used.
      if(this.style != null) {
         this.applyStyle(this.style);
      }

      if(this.style == null) {
         this.defaultTitle = this.getDefaultTitle();
         this.applyStyle(DisplayHelper.getDefaultStyle(this));
      } else {
         this.defaultTitle = this.style.title;
      }

      this.commandHeight = this.commandBar.getBarHeight(this.width, this.height);
      // Arrows are squares as large as one line of the command bar, centred horizontally and
      // stacked vertically in the bar. Example: fontHeight 16 with paddings 2 and 2 gives span 20;
      // width 240 gives arrowX 110; height 320 and bar height 50 give arrowY 270 + ((50 - 41) >>
      // 1) = 274.
      int arrowSpan = this.commandBar.fontHeight + this.commandBar.paddingTop + this.commandBar.paddingBottom;
      this.arrowX = (this.width >> 1) - (arrowSpan >> 1);
      this.arrowY = this.height - this.commandHeight + (Math.max(0, this.commandHeight - (2 * arrowSpan + 1)) >> 1);
      this.arrowSize = arrowSpan;
      this.arrowBase = arrowSpan;
      // Keeps the existing gap between normalHeight and visibleHeight while both are moved above
      // the command bar. Example: 320 and 320 give gap 0, so with a 50-pixel bar both become 270.
      int heightDelta = this.normalHeight - this.visibleHeight;
      this.normalHeight = this.height - this.commandHeight;
      this.visibleHeight = this.normalHeight - heightDelta;
      if(this.navigator != null) {
         this.navigator.screen = this;
      }

      int titleWidth = this.width - this.leftPadding + this.rightPadding;
      if(this.titleItem != null) {
         this.titleHeight = this.titleItem.getItemHeight(titleWidth, titleWidth);
      }

      // The command bar's top edge is placed directly below the visible body.
      this.commandBar.y = this.visibleHeight;
      this.layoutContent(0, 0, this.width, this.visibleHeight);
      this.initialized = true;
      if(startRepaintThread) {
         DisplayHelper.repaintThread.start();
      }

   }

   /**
    * Computes the body rectangle inside the paddings and below the title and sub item, then caps
    * the navigator at its height. Example: a 240x270 area with side paddings 5, top and bottom
    * paddings 4, title 20, no sub item and bodyOffset 0 gives bodyX 5, bodyY 24, bodyWidth 230,
    * contentHeight 262 - 20 = 242.
    */
   public void layoutContent(int x, int y, int w, int h) {
      // A zero or negative area leaves the previous layout unchanged.
      if(w < 1 || h < 1) {
         return;
      }

      int availableWidth = this.width - this.leftPadding - this.rightPadding;
      if(this.titleItem != null) {
         this.titleHeight = this.titleItem.getItemHeight(availableWidth, availableWidth);
      }

      // The sub item is placed directly below the title, at the left padding.
      if(this.subItem != null) {
         this.subItem.x = this.leftPadding;
         this.subItem.y = this.titleHeight;
         this.subHeight = this.subItem.getItemHeight(availableWidth, availableWidth);
      }

      int nx = x + this.leftPadding;
      int ny = y + this.topPadding;
      w -= this.leftPadding + this.rightPadding;
      h -= this.topPadding + this.bottomPadding;
      int paintY = ny + this.titleHeight + this.subHeight + this.bodyOffset;
      int paintHeight = h - (this.titleHeight + this.subHeight + this.bodyOffset);
      this.bodyX = nx;
      this.bodyY = paintY;
      this.bodyWidth = w;
      this.contentHeight = paintHeight;
      if(this.navigator != null) {
         this.navigator.setMaxHeight(paintHeight);
      }

   }

   /**
    * Finishes the lazy layout, chooses a backdrop for transparent screens, notifies items,
    * initializes any parts not yet initialized and lays out again. Exceptions are swallowed, so
    * the screen is still recorded as lastShownScreen and lastInputTime is still reset.
    */
   public void showNotify() {
      try {
         super.setFullScreenMode(true);
         if(!this.initialized) {
            this.initLayout();
         }

         if(this.transparent) {
            this.overlay = new OverlayBackground(0);
            // The screen being replaced is the display's current one; if the display already
            // reports this screen, the last screen shown is used instead.
            Displayable current = DisplayHelper.display.getCurrent();
            if(current == this) {
               current = DisplayHelper.lastShownScreen;
            }

            if(current != this && current instanceof Paintable) {
               BaseCanvas fgCanvas = current instanceof BaseCanvas?(BaseCanvas)current:null;
               // Follows the backdrop chain starting at the previous canvas. The labelled block is
               // left as soon as the chain reaches null or a non-canvas, so current changes only
               // when the chain leads back to this screen.
               findBackdrop: {
                  if(fgCanvas != null) {
                     BaseCanvas bgCanvas = fgCanvas;
                     do {
                        if(bgCanvas == null || !(bgCanvas.backdrop instanceof BaseCanvas)) {
                           break findBackdrop;
                        }
                        bgCanvas = (BaseCanvas)bgCanvas.backdrop;
                     } while(bgCanvas != this);

                     // this screen is already part of the backdrop chain: continue with its own backdrop
                     current = (Displayable)bgCanvas.backdrop;
                     fgCanvas = current instanceof BaseCanvas?(BaseCanvas)current:null;
                  }
               }

               // If this screen already had a backdrop and the previous screen is a canvas, that
               // canvas becomes the backdrop. The exception is when that canvas already uses this
               // screen as its own backdrop: then its link is cleared, so the two never paint each
               // other.
               if(this.backdrop != null && fgCanvas != null) {
                  if(fgCanvas.backdrop != this) {
                     this.backdrop = fgCanvas;
                  } else {
                     fgCanvas.backdrop = null;
                  }
               } else {
                  this.backdrop = (Paintable)current;
               }
            }
         }

         // Each item is attached to this screen before it is notified.
         Item[] items = this.getItems();

         for(int i = 0; i < items.length; ++i) {
            Item item = items[i];
            item.screen = this;
            item.showNotify();
         }

         if(this.navigator != null) {
            this.navigator.showNotify();
         }

         int availableWidth = this.width - (this.leftPadding + this.rightPadding);
         // The command bar is initialized across the full width; the navigator and title use the
         // width inside the side paddings. Each is initialized only once.
         if(!this.commandBar.initialised) {
            this.commandBar.init(this.width, this.width);
         }

         if(this.navigator != null && !this.navigator.initialised) {
            this.navigator.init(availableWidth, availableWidth);
         }

         if(this.titleItem != null && !this.titleItem.initialised) {
            this.titleItem.init(availableWidth, availableWidth);
         }

         this.layoutContent(0, 0, this.width, this.visibleHeight);
      } catch (Exception e) {
         ;
      }

      DisplayHelper.lastShownScreen = this;
      this.lastInputTime = System.currentTimeMillis();
   }

   /**
    * Mirrors showNotify: forwards the hide to every item from getItems and to the navigator.
    */
   public void hideNotify() {
      overlay =null;     // the overlay is recreated in showNotify
      Item[] items = this.getItems();

      for(int i = 0; i < items.length; ++i) {
         items[i].hideNotify();
      }

      if(this.navigator != null) {
         this.navigator.hideNotify();
      }

   }

   /**
    * Copies background, border, paddings and layout flags from the style and passes the style to
    * the navigator. The previous style is released only when a different one replaces it, and
    * paddingSide is used for both left and right.
    */
   public void applyStyle(AlertListener style) {
      if(style != this.style && this.style != null) {
         this.style.release();
      }

      this.style = style;
      this.background = style.background;
      this.border = style.border;
      this.topPadding = style.paddingTop;
      this.bottomPadding = style.paddingBottom;
      this.leftPadding = style.paddingSide;
      this.rightPadding = style.paddingSide;
      if(this.navigator != null) {
         this.navigator.applyStyle(style, true);
      }

      // Both bits of 48 set means vertically centred; bit 32 alone means bottom aligned. Both bits
      // of 3 mean horizontally centred; bit 2 alone means right aligned. Example: layout 34 gives
      // bottom and right alignment.
      this.verticallyCentered = (style.layout & 48) == 48;
      this.bottomAligned = !this.verticallyCentered && (style.layout & 32) == 32;
      this.centered = (style.layout & 3) == 3;
      this.rightAligned = !this.centered && (style.layout & 2) == 2;
      this.shrinkWidth = (style.layout & 1024) == 1024;
      this.shrinkHeight = (style.layout & 4096) == 4096;
      // arrowColor changes only when the style carries attribute 36; otherwise the previous colour
      // stays.
      Integer color = style.getInteger(36);
      if(color != null) {
         this.arrowColor = color.intValue();
      }

      // A title style under attribute 2 restyles the title and measures it again; without one, an
      // initialized title is marked uninitialised and then measured again.
      this.titleStyle = (AlertListener)style.getObjectAttribute(2);
      if(this.titleStyle != null && this.titleItem != null) {
         this.titleItem.setStyle(this.titleStyle);
         int availableWidth = this.width - (this.leftPadding + this.rightPadding);
         this.titleHeight = this.titleItem.getItemHeight(availableWidth, availableWidth);
      } else if(this.titleItem != null && this.titleItem.initialised) {
         this.titleItem.initialised = false;
         int availableWidth = this.width - (this.leftPadding + this.rightPadding);
         this.titleHeight = this.titleItem.getItemHeight(availableWidth, availableWidth);
      }

      // Transparency is overwritten only when the style defines attribute 116.
      Boolean isTransparent = style.getBoolean(116);
      if(isTransparent != null) {
         this.transparent = isTransparent.booleanValue();
      }

   }

   /**
    * Calls animate on the background, border, command bar, navigator and title and ORs the
    * results; |= does not short-circuit, so every part advances even after one reports a change.
    * Any exception yields false.
    */
   public boolean isDirty() {
      if(!this.initialized) {
         return false;
      } else {
         synchronized(this.lock) {
            try {
               boolean dirty = false;
               if(this.background != null) {
                  dirty = this.background.animate();
               }

               if(this.border != null) {
                  dirty |= this.border.animate();
               }

               dirty |= this.commandBar.animate();
               if(this.navigator != null) {
                  dirty |= this.navigator.animate();
               }

               if(this.titleItem != null) {
                  dirty |= this.titleItem.animate();
               }

               return dirty;
            } catch (Exception e) {
               return false;
            }
         }
      }
   }

   public void paint(Graphics grx) {
      if(!this.initialized) {
         this.initLayout();
      }

      synchronized(this.lock) {
         // The backdrop screen is painted first and the overlay over it, so this screen's body
         // appears above both.
         if(this.transparent && this.backdrop != null) {
            this.backdrop.paint(grx);
            if(this.overlay != null) {
               this.overlay.paint(0, 0, this.width, this.height, grx);
            }
         }

         // Default body box: full width inside the side paddings, and full height inside the top
         // and bottom paddings minus the command bar.
         int availableWidth = this.width - this.leftPadding - this.rightPadding;
         int bodyLeft = this.leftPadding;
         int bodyRight = bodyLeft + availableWidth;
         int bodyTop = this.topPadding;
         int bodyMaxHeight = this.height - this.topPadding - this.bottomPadding;
         int bodyHeight = bodyMaxHeight - this.commandBar.getBarHeight(this.width, this.height);
         // Shrinking the width narrows the body to the navigator's preferred width, and measures
         // the title again if it is wider than that.
         if(this.shrinkWidth) {
            int fitWidth = this.bodyWidth;
            if(this.navigator != null) {
               fitWidth = this.navigator.getItemWidth(availableWidth, availableWidth);
               if(this.titleItem != null && this.titleItem.itemWidth > fitWidth) {
                  this.titleHeight = this.titleItem.getItemHeight(fitWidth, fitWidth);
               }
            }

            availableWidth = fitWidth;
            if(this.rightAligned) {
               bodyLeft = bodyRight - availableWidth;
            } else if(this.centered) {
               // The shift binds after the subtraction, so this is half the spare width. Example:
               // edges 5 and 235 with a fit width of 150 give offset 40 and edges 45 and 195.
               int offset = bodyRight - bodyLeft - availableWidth >> 1;
               bodyLeft += offset;
               bodyRight -= offset;
            } else {
               bodyRight = bodyLeft + availableWidth;
            }
         }

         // Shrinking the height uses the navigator's height when it is smaller than contentHeight,
         // adds the title, and moves the top edge for bottom or vertical-centre alignment.
         // Example: visibleHeight 270, paddings 4 and 4 and body 100 give a centred top of (270 -
         // 108) >> 1 = 81.
         if(this.shrinkHeight) {
            bodyHeight = this.contentHeight;
            if(this.navigator != null) {
               int fitHeight = this.navigator.getItemHeight(availableWidth, availableWidth);
               if(fitHeight < bodyHeight) {
                  bodyHeight = fitHeight;
               }
            }

            bodyHeight += this.titleHeight;
            if(this.bottomAligned) {
               bodyTop = this.visibleHeight - (this.bottomPadding + bodyHeight + 1);
            } else if(this.verticallyCentered) {
               bodyTop = this.visibleHeight - (this.bottomPadding + this.topPadding + bodyHeight) >> 1;
            }
         }

         if(this.background != null) {
            int fillHeight = bodyHeight;
            int fillY = bodyTop;
            // With a background, the fill also covers the command bar area unless commands are
            // hidden. Without one, the body is filled with white, 0xFFFFFF.
            if(!this.hideCommands) {
               fillHeight += this.commandBar.getBarHeight(this.width, this.height);
            }

            if(this.shifted) {
               fillHeight -= this.titleHeight;
               fillY += this.titleHeight;
            }

            this.background.paint(bodyLeft, fillY, availableWidth, fillHeight, grx);
         } else {
            int fillHeight = bodyHeight;
            int fillY = bodyTop;
            if(this.hideCommands) {
               fillHeight = this.visibleHeight - this.topPadding - this.bottomPadding + 1;
            }

            if(this.shifted) {
               fillHeight -= this.titleHeight;
               fillY += this.titleHeight;
            }

            grx.setColor(16777215);
            grx.fillRect(bodyLeft, fillY, availableWidth, fillHeight);
         }

         // Title and sub item are stacked from the body top; the sub item's y is updated to where
         // it was actually drawn.
         int contentY = bodyTop;
         if(this.titleItem != null && this.showTitle) {
            this.titleItem.paint(bodyLeft, bodyTop, bodyLeft, bodyRight, grx);
            contentY += this.titleHeight;
         }

         if(this.subItem != null) {
            this.subItem.paint(bodyLeft, contentY, bodyLeft, bodyRight, grx);
            this.subItem.y = contentY;
            contentY += this.subHeight;
         }

         if(this.navigator != null) {
            this.paintNavigation(grx);
         }

         if(this.showScrollBar) {
            this.scrollBar.paint(this.leftPadding, contentY, this.leftPadding, bodyRight, grx);
         }

         if(this.border != null) {
            // The border starts one pixel above the body top.
            this.border.paint(bodyLeft, bodyTop - 1, availableWidth, bodyHeight, grx);
         }

         this.commandBar.paint(0, this.visibleHeight, 0, this.width, grx);
         // While the command menu is open, its scroll state replaces the arrows chosen by
         // paintNavigation.
         if(this.commandBar.opened) {
            this.showArrows = this.commandBar.scrollable;
            this.showUpArrow = this.commandBar.canScrollUp;
            this.showDownArrow = this.commandBar.canScrollDown;
         }

         if(this.showArrows) {
            grx.setColor(this.arrowColor);
            int x = this.arrowX;
            int y = this.arrowY;
            int size = this.arrowSize;
            // The two triangles meet around the middle row. Example: size 20 gives dist 10, so the
            // up arrow's base lies on y + 9 and the down arrow's base on y + 11.
            int dist = size / 2;
            if(this.showUpArrow) {
               grx.fillTriangle(x, y + dist - 1, x + size, y + dist - 1, x + dist, y);
            }

            if(this.showDownArrow) {
               grx.fillTriangle(x, y + dist + 1, x + size, y + dist + 1, x + dist, y + size);
            }
         }

      }
   }

   /**
    * Paints the navigator clipped to the body rectangle from layoutContent, then restores the
    * caller's clip so the border and command bar that follow are not cut off.
    */
   public void paintNavigation(Graphics g) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipW = g.getClipWidth();
      int clipH = g.getClipHeight();
      int ny = this.bodyY;
      int lx = this.bodyX;
      int ly = this.contentHeight;
      int lw = this.bodyWidth;
      g.clipRect(lx, ny, lw, ly);
      // Nothing is painted when the body lies completely outside the current clip.
      if(g.getClipHeight() > 0) {
         int itemHeight = this.navigator.getItemHeight(lw, lw);
         this.showArrows = false;
         // When the content is taller than the view, arrows are shown. Up means scrolled away from
         // the top. Down means the focus is not on the last item, or the focused item is taller
         // than the view, and the content still extends below the view.
         if(itemHeight > this.navigator.visibleHeight) {
            this.showArrows = true;
            this.showUpArrow = this.navigator.scrollOffset != 0;
            this.showDownArrow = (this.navigator.focusedIndex != this.navigator.size() - 1 || this.navigator.focusedItem != null && this.navigator.focusedItem.itemHeight > this.navigator.visibleHeight) && this.navigator.getScrollY() + itemHeight > this.navigator.visibleHeight;
         } else if(this.verticallyCentered) {
            ny += (ly - itemHeight) >> 1;
            this.navigator.visibleHeight = ly - ((ly - itemHeight) >> 1);
         } else if(this.bottomAligned) {
            ny += ly - itemHeight;
            this.navigator.visibleHeight = itemHeight;
         }

         int itemWidth = this.navigator.itemWidth;
         int offset;
         // Centring shifts by half the spare width and shrinks lw to itemWidth; right alignment
         // shifts by the whole spare width.
         if(this.centered) {
            offset = lw - itemWidth >> 1;
            lx += offset;
            lw -= lw - itemWidth;
         } else if(this.rightAligned) {
            offset = lw - itemWidth;
            lx += offset;
            lw -= offset;
         }

         // The painted position is stored on the navigator itself.
         this.navigator.x = lx;
         this.navigator.y = ny;
         this.navigator.paint(lx, ny, lx, lx + lw, g);
      }

      g.setClip(clipX, clipY, clipW, clipH);
   }

   /**
    * Only a TextLabel title yields text; any other title item gives null.
    */
   public String getTitle() {
      if(this.titleItem == null) {
         return null;
      } else {
         return !(this.titleItem instanceof TextLabel)?null:((TextLabel)this.titleItem).getText();
      }
   }

   public void setTitle(String title) {
      this.setTitleText(title, null);
   }

   /**
    * A null title removes the title item and its height. An explicit style takes precedence over
    * the screen's title style. Re-layout and repaint happen only when the screen is initialized
    * and shown; otherwise showNotify lays out later.
    */
   public void setTitleText(String title, AlertListener titleStyle) {
      if(title != null) {
         this.titleItem = new TextLabel(null, title, DisplayHelper.titleStyle);
         this.titleItem.screen = this;
         if(titleStyle != null) {
            this.titleItem.setStyle(titleStyle);
         } else if(this.titleStyle != null) {
            this.titleItem.setStyle(this.titleStyle);
         }
      } else {
         this.titleItem = null;
         this.titleHeight = 0;
      }

      if(this.initialized && super.isShown()) {
         if(this.titleItem != null) {
            int width = this.width - this.leftPadding - this.rightPadding;
            this.titleHeight = this.titleItem.getItemHeight(width, width);
         }

         this.layoutContent(0, 0, this.width, this.visibleHeight);
         this.repaint();
      }
   }

   /**
    * Order of handling: the screen's handleKey runs only while the command menu is closed, then
    * the command bar, then the back and OK shortcuts. A key the bar handles ends processing, and a
    * modal bar swallows every key it does not handle.
    */
   public void keyPressed(int key) {
      this.lastInputTime = System.currentTimeMillis();
      synchronized(this.lock) {
         try {
            boolean consumed = false;
            int action = -1;

            try {
               // getGameAction may throw for unmapped key codes; action then stays -1.
               action = super.getGameAction(key);
            } catch (Exception e) {
               ;
            }

            if(!this.commandBar.opened) {
               consumed = this.handleKey(key, action);
            }

            if(!consumed) {
               if(this.commandBar.handleKeyPressed(key, action)) {
                  this.repaint();
                  return;
               }

               if(this.commandBar.modal) {
                  return;
               }
            }

            if(!consumed && -11 == key && this.backCommand != null) {
               this.dispatchCommand(this.backCommand);
               consumed = true;
            }

            // FIRE from any key other than KEY_NUM5 sends okCommand; this does not set consumed,
            // so it triggers no change notification and no repaint here.
            if(!consumed && Canvas.FIRE == action && key != Canvas.KEY_NUM5 && this.okCommand != null) {
               this.dispatchCommand(this.okCommand);
            }

            if(consumed) {
               this.fireChange();
               this.repaint();
            }
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            // Reset in finally so the next key press can notify the listener again.
            this.listenerNotified = false;
         }

      }
   }

   /**
    * Unlike keyPressed, this runs without the lock, asks the command bar first, and uses action 0
    * when getGameAction fails.
    */
   public void keyRepeated(int key) {
      this.lastInputTime = System.currentTimeMillis();
      int action = 0;

      try {
         action = super.getGameAction(key);
      } catch (Exception e) {
         ;
      }

      if(this.commandBar.handleKeyRepeated(key, action)) {
         this.repaint();
      } else if(!this.commandBar.opened) {
         if(this.handleKeyRepeat(key, action)) {
            this.repaint();
         }
      }
   }

   /**
    * Same order as keyRepeated: the command bar first, then the screen only while the menu is
    * closed.
    */
   public void keyReleased(int key) {
      this.lastInputTime = System.currentTimeMillis();
      int action = 0;

      try {
         action = super.getGameAction(key);
      } catch (Exception e) {
         ;
      }

      if(this.commandBar.handleKeyReleased(key, action)) {
         this.repaint();
      } else if(!this.commandBar.opened) {
         if(this.handleKeyRelease(key, action)) {
            this.repaint();
         }
      }
   }

   /**
    * Supplies defaultTitle in initLayout when the screen was built without a style.
    */
   public abstract String getDefaultTitle();

   /**
    * Items returned here are attached to the screen and receive show and hide notifications; the
    * default has none.
    */
   public Item[] getItems() {
      return new Item[0];
   }

   public boolean handleKey(int key, int action) {
      return this.navigator == null?false:this.navigator.handleKeyPressed(key, action);
   }

   public boolean handleKeyRepeat(int key, int action) {
      return this.navigator == null?false:this.navigator.handleKeyRepeated(key, action);
   }

   public boolean handleKeyRelease(int key, int action) {
      return this.navigator == null?false:this.navigator.handleKeyReleased(key, action);
   }

   /**
    * Notifies the listener once, until keyPressed clears listenerNotified.
    */
   public void fireChange() {
      if(this.listener != null && !this.listenerNotified) {
         this.listenerNotified = true;
         this.listener.screenChanged(this);
      }

   }

   /**
    * The listener becomes the dispatcher's delegate, which dispatchCommand reaches after the
    * focused items decline the command.
    */
   public void setCommandListener(CommandListener l) {
      this.commandDispatcher.delegate = l;
   }

   public void addCommand(Command cmd) {
      this.addCommandWithStyle(cmd, DisplayHelper.commandStyle);
   }

   /**
    * For OK, a command replaces the stored one only with a strictly higher priority value; for
    * BACK, CANCEL and EXIT, only with a strictly lower one, so on ties the first command is kept.
    * Example: BACK commands with priorities 3 and then 1 leave the one with 1. Every command is
    * also added to the bar.
    */
   public void addCommandWithStyle(Command cmd, AlertListener style) {
      int type = cmd.getCommandType();
      if(type == Command.OK && (this.okCommand == null || this.okCommand.getPriority() < cmd.getPriority())) {
         this.okCommand = cmd;
      } else if((type == Command.BACK || type == Command.CANCEL || type == Command.EXIT) && (this.backCommand == null || cmd.getPriority() < this.backCommand.getPriority())) {
         this.backCommand = cmd;
      }

      this.commandBar.addCommand(cmd, style);
      // The first command added after layout gives the bar its height and shrinks visibleHeight to
      // match.
      if(this.commandHeight == 0 && this.initialized) {
         this.commandHeight = this.commandBar.getBarHeight(this.width, this.height);
         this.visibleHeight = this.height - this.commandHeight;
      }

      if(super.isShown()) {
         this.repaint();
      }

   }

   public void clearCommands() {
      this.commandBar.removeAllCommands();
      if(super.isShown()) {
         this.repaint();
      }

   }

   public void removeCommand(Command cmd) {
      this.commandBar.removeCommand(cmd);
      if(super.isShown()) {
         this.repaint();
      }

   }

   /**
    * Adds each of the item's commands that the bar lacks and records it in addedCommands, stopping
    * at the first null entry. An item without commands only clears that record and leaves earlier
    * commands in the bar.
    */
   public void setItem(Item item) {
      this.currentItem = item;
      Object[] commands;
      if(item.commands != null) {
         commands = item.commands.toArray();
         if(this.addedCommands == null) {
            this.addedCommands = new ListenerCache(commands.length);
         }

         for(int i = 0; i < commands.length; ++i) {
            Command c = (Command)commands[i];
            if(c == null) {
               break;
            }

            boolean isNew = !this.commandBar.commandList.contains(c);
            if(isNew) {
               this.addCommand(c);
               this.addedCommands.add(c);
            }
         }
      } else if(this.addedCommands != null) {
         this.addedCommands.clear();
      }

      if(super.isShown()) {
         this.repaint();
      }

   }

   /**
    * When the item has commands, every command recorded in addedCommands is removed from the bar,
    * and commandHeight drops to 0 once the bar is empty.
    */
   public void removeItem(Item item) {
      if(item.commands != null && this.addedCommands != null) {
         Object[] commands = this.addedCommands.toArray();

         for(int i = 0; i < commands.length; ++i) {
            Command c = (Command)commands[i];
            if(c == null) {
               break;
            }

            this.commandBar.removeCommand(c);
            if(this.commandBar.getCommandCount() == 0) {
               this.commandHeight = 0;
            }
         }
      }

      if(this.currentItem == item) {
         this.currentItem = null;
      }

      if(super.isShown()) {
         this.repaint();
      }

   }

   /**
    * Closes the command menu before dispatching; exceptions thrown by listeners are swallowed.
    */
   public void dispatchCommand(Command cmd) {
      this.commandBar.setOpen(false);
      if(this.commandDispatcher != null) {
         try {
            this.commandDispatcher.commandAction(cmd, this);
         } catch (Exception e) {
            ;
         }

      }
   }

   /**
    * Full screen hides the title and gives the body the whole height; otherwise the body gets
    * normalHeight. Only a repaint follows, with no re-layout.
    */
   public void setFullScreenMode(boolean fullScreen) {
      this.showTitle = !fullScreen;
      if(fullScreen) {
         this.visibleHeight = this.height;
      } else {
         this.visibleHeight = this.normalHeight;
      }

      this.repaint();
   }

   /**
    * Ignored before the first layout. On a real change it resets the navigator, marks the title
    * uninitialised and reruns initLayout, which reads the size again from getWidth and getHeight.
    */
   public void sizeChanged(int w, int h) {
      if(!this.initialized) {
         return;
      }

      boolean doInit = false;
      if(w != this.width || h != this.height) {
         this.height = h;
         this.visibleHeight = this.height - this.commandHeight;
         this.normalHeight = this.visibleHeight;
         this.width = w;
         doInit = true;
      }

      System.out.println("sizeChanged - doInit=" + doInit);
      if(doInit) {
         if(this.navigator != null) {
            this.navigator.reset();
         }

         if(this.titleItem != null) {
            this.titleItem.initialised = false;
         }

         this.initLayout();
      }

   }

   /**
    * While the navigator's popup is open, this is the first item from firstPopupIndex onward with
    * a nonzero state. Otherwise it is the navigator's focused item, or currentItem when there is
    * no navigator.
    */
   public Item getFocusedItem() {
      if(this.navigator != null) {
         if(this.navigator.opened) {
            Item[] items = this.navigator.getItems();

            for(int i = 0; i < items.length; ++i) {
               if(i >= this.navigator.firstPopupIndex && items[i].state != 0) {
                  return items[i];
               }
            }
         }

         return this.navigator.focusedItem;
      } else {
         return this.currentItem;
      }
   }

   public boolean isCommandsVisible() {
      return this.commandBar.opened;
   }

   public void setChangeListener(ActionHandler changeListener) {
      this.changeListener = changeListener;
   }

   /**
    * Forwards to the change listener, if one is set.
    */
   public void notifyItemChanged(Item item) {
      if(this.changeListener != null) {
         this.changeListener.itemChanged(item);
      }

   }

   // Routes commands to the focused item first, then to the screen's listener.
   private class CommandDispatcher implements CommandListener {
      /**
       * Receives every command that no item claims.
       */
      public CommandListener delegate;

      /**
       * A focused item with both a listener and a command list receives the command only if it
       * lists it; otherwise the command goes to the delegate. A focused container that lacks
       * either is searched down its chain of focused children for the first one whose listener
       * handles a listed command.
       */
      public void commandAction(Command c, Displayable d) {
         Item item = BaseCanvas.this.getFocusedItem();
         if(item != null && item.itemCommandListener != null && item.commands != null) {
            if(item.commands.contains(c)) {
               item.itemCommandListener.onItemCommand(c, item);
               return;
            }
         } else if(item instanceof ItemContainer) {
            Item lastItem = ((ItemContainer)item).getFocusedChild();
            while(lastItem != null) {
               if(lastItem.itemCommandListener != null && lastItem.commands != null && lastItem.commands.contains(c)) {
                  lastItem.itemCommandListener.onItemCommand(c, lastItem);
                  return;
               }

               if(lastItem instanceof ItemContainer) {
                  lastItem = ((ItemContainer)lastItem).getFocusedChild();
                  continue;
               }

               lastItem = null;
            }
         }

         if(this.delegate != null) {
            this.delegate.commandAction(c, d);
         }
      }
   }
}
