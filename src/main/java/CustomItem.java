/*
 * An abstract item that lets subclasses supply their own size, drawing and key handling through
 * callbacks. updateSize asks the subclass for a preferred width, caps it at maxWidth, and then
 * asks for the height that fits that width. paintAt limits and shifts the graphics to the item's
 * box before calling paintContent. pause and handleKey pass the clip size saved by the last
 * paintAt to traverse as the viewport. An arrow action is first offered to traverse when the last
 * pause succeeded; otherwise the key goes to onKeyPressed and then to the base class.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Zakladna custom item trieda
 */
public abstract class CustomItem extends Item {

    /**
     * One shared font, set before every paintContent together with colour 0 and stroke style 0, so
     * each subclass starts from the same graphics state.
     */
    private static final Font defaultFont = Font.getDefaultFont();
    /**
     * Four ints handed to traverse, which writes its chosen rectangle into them; handleKey resets
     * them to the whole item first.
     */
    private int[] bounds;
    private int clipHeight;
    private int clipWidth;
    /**
     * Result of traverse at the last pause; while false, handleKey skips internal traversal.
     */
    private boolean boundsValid;

    public CustomItem(String label, AlertListener style) {
         super(label, 0, 3, style);
         this.bounds = new int[4];
    }

    /**
     * The game canvas is looked up once and cached; if none is found, 0 is returned, which matches
     * no Canvas game action.
     */
    public int toGameAction(int key) {
       if (this.gameCanvas == null) {
          this.gameCanvas = findGameCanvas();
          if (this.gameCanvas == null) {
             return 0;
          }
       }

       return this.gameCanvas.getGameAction(key);
    }

    public abstract int getPrefWidth(int height);

    public abstract int getPrefHeight(int width);

    public void onSizeChanged(int width, int height) {
    }

    public abstract void paintContent(Graphics g, int width, int height);

    /**
     * Returning false leaves boundsValid unset, so arrow keys go straight to the key callbacks.
     */
    public boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect) {
        return false;
    }

    public void onLayoutChanged() {
    }

    public void onKeyPressed(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onKeyRepeated(int keyCode) {
    }

    public String getTypeName() {
        return "customitem";
    }

    /**
     * Updatuje sizi custom itemu. Ak bola sirka obmedzena, vola callback onSizeChanged, ktory indikuje, ze
     * sa velkost zmenila. Implementacie triedy by mali modifikovat svoj layout na zaklade novych rozmerou
     * @param available nepouzity
     * @param maxWidth maximalna sirka itemu
     */
    public void updateSize(int available, int maxWidth) {
        // The width is asked first, so that the height can then be computed for the width actually
        // granted.
        int w = this.getPrefWidth(-1);
        // preferredWidth keeps the unclamped value: a preferred 300 with maxWidth 236 stores 300 here
        // while width becomes 236.
        this.preferredWidth = w;
        boolean clamped = false;
        if (w > maxWidth) {
            w = maxWidth;
            clamped = true;
        }

        int h = this.getPrefHeight(w);
        this.preferredHeight = h;
        // onSizeChanged fires only when the width was capped; an uncapped size change does not
        // trigger it.
        if (clamped) {
            this.onSizeChanged(w, h);
        }

        // This must run before height is overwritten, because it compares the old height with the
        // new one and acts only when the item shrinks.
        if ( this.height > h && this.parent instanceof ItemContainer) {
            ((ItemContainer)this.parent).invalidateArea( 0, 0, this.y, w, h);
        }

        this.width = w;
        this.height = h;
    }

    public void paintAt(int bX, int bY, int leftBorder, int rightBorder, Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        // The outer clip size is kept in fields because pause and handleKey pass it to traverse
        // as the viewport size.
        this.clipWidth = g.getClipWidth();
        this.clipHeight = g.getClipHeight();
        // clipRect intersects with the current clip, so paintContent cannot draw outside the item;
        // translate lets it draw from 0,0.
        g.clipRect(bX, bY, this.width, this.height);
        g.translate(bX, bY);
        g.setColor(0);
        g.setStrokeStyle(0);
        g.setFont(defaultFont);
        this.paintContent(g, this.width, this.height);
        g.translate(-bX, -bY);
        // The translation is undone first, then the clip saved on entry is restored, so later
        // items paint with the caller's clip.
        g.setClip(clipX, clipY, this.clipWidth, this.clipHeight);
    }

    public void onAttached(AlertListener parentStyle) {
        super.onAttached(parentStyle);
        // Subclasses are told to redo their layout each time the item is attached.
        this.onLayoutChanged();
    }

    public AlertListener pause(AlertListener focusStyle, int dir ) {
        // The traverse result decides whether later arrow keys may move inside the item.
        this.boundsValid = this.traverse(dir, this.clipWidth, this.clipHeight, this.bounds);
        return super.pause(focusStyle, dir);
    }

    public boolean handleKey(int key, int action) {
        boolean handled;
        // traverzia vo vnutri itemu, ak smer nepochadza z numerickych klaves 2, 4, 8, 6
        if (this.boundsValid && ((action == Canvas.UP && key != Canvas.KEY_NUM2) || ((action == Canvas.LEFT && key != Canvas.KEY_NUM4) || ((action == Canvas.DOWN && key != Canvas.KEY_NUM8) || (action == Canvas.RIGHT && key != Canvas.KEY_NUM6))))) {
            // The rectangle is reset to the full item before each traverse, so a traversal starts
            // from the whole area. Digit keys 2, 4, 8 and 6 are excluded even when they map to an
            // arrow, so they reach onKeyPressed instead.
            this.bounds[0] = 0;
            this.bounds[1] = 0;
            this.bounds[2] = this.width;
            this.bounds[3] = this.height;
            if (this.traverse(action, this.clipWidth, this.clipHeight, this.bounds)) {
                // A successful traverse supplies the new layout rectangle and consumes the key
                // without calling onKeyPressed.
                this.layoutX = this.bounds[0];
                this.layoutY = this.bounds[1];
                this.layoutWidth = this.bounds[2];
                this.layoutHeight = this.bounds[3];
                return true;
            }
        }

        this.onKeyPressed(key);
        // When focusable is 0 the key is reported as handled and the base class never sees it;
        // onKeyHeld and onKeyUp follow the same rule.
        if (this.focusable == 0) {
            handled = true;
        } else {
            handled = super.handleKey(key, action);
        }

        return handled;
    }

    public boolean onKeyHeld(int keyCode, int action) {
        this.onKeyRepeated(keyCode);
        boolean handled;
        if (this.focusable == 0) {
            handled = true;
        } else {
            handled = super.onKeyHeld(keyCode, action);
        }

        return handled;
    }

    public boolean onKeyUp(int keyCode, int action) {
        this.onKeyReleased(keyCode);
        boolean handled;
        if (this.focusable == 0) {
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, action);
        }

        return handled;
    }
}
