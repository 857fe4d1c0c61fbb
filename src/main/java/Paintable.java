import javax.microedition.lcdui.Graphics;

/**
 * Interface for components that can paint themselves.
 * 
 */
public interface Paintable {
    /**
     * The component draws itself onto the supplied Graphics.
     */
    public void paint(Graphics g);
}
