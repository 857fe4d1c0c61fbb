/*
 * Shows a preview image on a fixed white area, with optional left and right arrows and a corner
 * badge, and turns the LEFT, RIGHT and FIRE game actions into listener events. setMedia swaps the
 * images and arrow mode and repaints. After any fired action the preview is cleared, so the wait
 * icon shows until setMedia supplies a new image.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MediaPreviewItem extends CustomItem {

    public Logger logger;
    private Image previewImage;
    private Image badgeImage;

    /**
     * 1 shows the right arrow, 3 the left, 2 both; any other value shows none.
     */
    private int navMode = 0;
    private Vector listeners = new Vector(2);

    private Image leftIcon;
    private Image rightIcon;
    private Image waitIcon;

    private final int gapX = 5;
    private final int gapY = 8;
    /**
     * These hold arrow positions from the last paint; they are set to 0xffff when that arrow is
     * hidden.
     */
    private int leftX = 0;
    private int leftY = 0;
    private int rightX = 0;
    private int rightY = 0;

    public MediaPreviewItem(String title, Image previewImage, int nMode) {
        super(title, DisplayHelper.previewItemStyle);

        this.previewImage = previewImage;
        navMode = nMode;

        logger = Logger.getLogger("MediaPreviewCustomItem");
        logger.setLevel(LogLevel.DEFAULT_LEVEL);

        // A missing icon resource only prints the stack trace and leaves the field null.
        try {
            leftIcon = Image.createImage("/navLeft.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            rightIcon = Image.createImage("/navRight.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            waitIcon = Image.createImage("/wait_icon.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public MediaPreviewItem() {
        this(null, null, 0);
    }

    public void setMedia(Image preview, Image badge, int navControls) {
        this.previewImage = preview;
        this.badgeImage = badge;
        this.navMode = navControls;
        repaint();
    }

    /**
     * A listener already present is not added twice.
     */
    public void addListener(ChoiceChangeListener aListener) {
        if (!listeners.contains(aListener)) {
            listeners.addElement(aListener);
        }
    }

    public int getContentWidth() {
        return 240 - 4;
    }

    public int getContentHeight() {
        // The area keeps a 4:3 ratio: 236 * 3 / 4 = 177, whatever size is offered.
        return getContentWidth() * 3 / 4;
    }

    private void fireAction(int slideShowAction) {
        // Listeners get 1 for LEFT, 0 for RIGHT and 2 for FIRE.
        previewImage = null;

        for (int i = 0, count = listeners.size(); i < count; i++) {
            ((ChoiceChangeListener) listeners.elementAt(i)).onEvent( this, slideShowAction, null);
        }
    }

    public int computeWidth() {
        return getContentWidth();
    }

    public int computeHeight() {
        return getContentHeight();
    }

    public int getPrefWidth(int height) {
        return this.computeWidth();
    }

    public int getPrefHeight(int width) {
        return this.computeHeight();
    }

    public void paintContent(Graphics g, int w, int h) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getContentWidth(), getContentHeight());

        // The fallback is stored in the field, so the wait icon stays until setMedia replaces it.
        if ( previewImage == null ) {
            previewImage = waitIcon;
        }

        g.drawImage(previewImage, w / 2, h / 2 + 3, Graphics.VCENTER | Graphics.HCENTER);

        // 1 a 2: zobrazit sipku doprava
        if ( navMode == 1 || navMode == 2 ) {
            // With w = 236 and h = 177, the right arrow starts at x 123, and its top sits 8 px
            // plus its own height above the bottom edge.
            rightX = w / 2 + gapX;
            rightY = h - gapY - rightIcon.getHeight();
            g.drawImage(rightIcon, rightX, rightY, Graphics.TOP | Graphics.LEFT);
            // The stored positions differ from the drawn ones: both y values are raised 10 px, and
            // leftX is moved 50 px left, then right by the icon width.
            rightY -= 10;
        } else {
            rightX = 0xffff;
            rightY = 0xffff;
        }

        // 3 a 2: zobrazit sipku dolava
        if ( navMode == 3 || navMode == 2 ) {
            leftX = w / 2 - gapX - leftIcon.getWidth();
            leftY = h - gapY - leftIcon.getHeight();
            g.drawImage(leftIcon, leftX, leftY, Graphics.TOP | Graphics.LEFT);
            leftX = (leftX - 50) + leftIcon.getWidth();
            leftY -= 10;
        } else {
            leftX = 0xffff;
            leftY = 0xffff;
        }

        if ( badgeImage != null ) {
            // The badge is anchored by its top-right corner, 8 px in from the right and top edges.
            g.drawImage(badgeImage, w - 8, 8, Graphics.TOP | Graphics.RIGHT);
        }        
    }

    public void onKeyPressed(int keyCode) {
        switch (this.toGameAction(keyCode)) {
            case Canvas.LEFT:
                logger.log("keyPressed() LEFT pressed.");
                fireAction(1);
                break;
            case Canvas.RIGHT:
                logger.log("keyPressed() RIGHT pressed.");
                fireAction(0);
                break;
            case Canvas.FIRE:
                logger.log("keyPressed() FIRE pressed.");
                fireAction(2);
                break;
        }
    }
}
