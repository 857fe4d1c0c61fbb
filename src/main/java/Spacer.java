/*
 * A fixed-size item that draws nothing and keeps the size given to its constructor. It rejects
 * commands and labels with IllegalStateException.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class Spacer extends Item {

    public Spacer(int aWidth, int aHeight) {
        this.width = aWidth;
        this.height = aHeight;
    }

    public void addCommand(Command command) {
        throw new IllegalStateException("Spacer cannot have a command.");
    }

    public void setLabel(String label) {
       throw new IllegalStateException("Spacer cannot have a label.");
    }

    public void paintAt(int x, int y, int leftBorder, int rightBorder, Graphics g) {
    }

    /**
     * Left empty, so layout never changes the constructor's width and height.
     */
    public void updateSize(int available, int maxWidth) {
    }

    public String getTypeName() {
        return "spacer";
    }
}
