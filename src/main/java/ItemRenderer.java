/*
 * Base for objects that measure and paint an Item: subclasses implement layoutItem and paintItem,
 * while applyItemStyle copies a style's size and layout flags into the public fields.
 */
import javax.microedition.lcdui.Graphics;

public abstract class ItemRenderer {
   public int itemX;
   public int itemY;
   public int itemWidth;
   public int itemHeight;
   public int itemFlags;
   public boolean fullWidth;
   public boolean halfWidth;
   public Item owner;
   public boolean visible;

   public ItemRenderer() {
   }

   public abstract void layoutItem(Item item, int firstLineWidth, int lineWidth);

   public abstract void paintItem(Item item, int x, int y, int leftBorder, int rightBorder, Graphics g);

   /**
    * Accepts every style by default.
    */
   public boolean acceptStyle(Item item, AlertListener styleSpecs) {
      return true;
   }

   /**
    * Both bits of 3 mean full width; bit 2 alone means half width, so the two flags are never both
    * true. Example: layout 2 sets halfWidth.
    */
   public void applyItemStyle(AlertListener styleSpecs) {
      this.itemHeight = styleSpecs.height;
      this.itemWidth = styleSpecs.width;
      this.itemFlags = styleSpecs.layout;
      if((this.itemFlags & 3) == 3) {
         this.fullWidth = true;
         this.halfWidth = false;
      } else {
         this.fullWidth = false;
         if((this.itemFlags & 2) == 2) {
            this.halfWidth = true;
         } else {
            this.halfWidth = false;
         }
      }

   }

   public boolean isFocusable() {
      return false;
   }
}
