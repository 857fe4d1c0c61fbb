public class WidthAdjustedItem extends FormScreen {

    private int cachedWidth;
    private int fixedWidth;

    public WidthAdjustedItem(String label, AlertListener style) {
        super(label, style);
    }

    public int append(Item item) {
        int idx = super.append(item);

        int maxWidth = getWidth() - (navigator.paddingLeft*2) - (navigator.gap*2);
        if ( fixedWidth > 0 ) {
            cachedWidth = fixedWidth;
        } else {
            // Without a positive fixedWidth, the width of the item just appended is used.
            cachedWidth = item.getItemWidth(maxWidth, maxWidth);
        }

        int margin = 28;

        // The body starts 28 pixels in and gets the width left after the margins, the item width
        // and the padding.
        navigator.width = bodyWidth - margin - cachedWidth - (navigator.paddingLeft*2) - (navigator.paddingHorizontal*2);
        navigator.x = margin;

        navigator.invalidate();

        return idx;
    }
}
