public class WidthAdjustedItem extends FormScreen {

    private int cachedWidth;
    private int fixedWidth;

    public WidthAdjustedItem(String label, AlertListener aL) {
        super(label, aL);
    }

    public int append3(Item item) {
        int idx = super.append3(item);

        int maxWidth = getWidth() - (currentRow.style.padding*2) - (currentRow.cellSpacing*2);
        if ( fixedWidth > 0 ) {
            cachedWidth = fixedWidth;
        } else {
            // Widths of appended items add up, so each append makes the row narrower, unless
            // fixedWidth is positive.
            cachedWidth += item.measureWidth(maxWidth, maxWidth);
        }

        int margin = 28;

        // The row starts 28 pixels in and gets the width left after the margins, the item widths
        // and the padding.
        currentRow.width = viewportWidth - leftMargin - rightMargin - margin - cachedWidth - (currentRow.style.padding*2) - (currentRow.rowMargin*2);
        currentRow.x = margin;

        updateRow(currentRow);

        return idx;
    }
}
