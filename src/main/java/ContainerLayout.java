/*
 * Lays out the children of an ItemContainer, paints the ones that meet the clip area, and moves
 * focus among them in response to key actions. Children are either stacked vertically or placed in
 * a grid of columns, as chosen by layoutMode. applyItemStyle reads the column count and width mode
 * from the style context, and layoutItem then positions children and stores the total size in
 * itemX and itemY. enterItem records focusIndex and extraItem, which painting and navigation read
 * afterwards. hasNavigation sets querying around findNextFocus, so asking whether a move exists
 * never changes focus.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ContainerLayout extends ItemRenderer {

    /**
     * -1 means no child is focused, so a forward moveFocus starts its search at index 0.
     */
    public int focusIndex = -1;
    public ItemContainer container;

    public boolean focused;

    public boolean selected;

    /**
     * Child set by enterItem; it is painted after all others and is never chosen again by
     * moveFocus.
     */
    public Item extraItem;

    /**
     * layoutItem sets this to 3 when any child is focusable and to 0 otherwise.
     */
    public int itemFlags2;

    /**
     * Set by applyItemStyle; LAYOUT_NORMAL stacks children vertically, and the other modes build a
     * grid.
     */
    public int layoutMode = 0;
    private static final int LAYOUT_NORMAL = 0;
    private static final int LAYOUT_EQUAL = 1;
    private static final int LAYOUT_FIXED = 2;
    private static final int LAYOUT_PERCENTAGE  = 3;

    public int columns;

    /**
     * In percentage mode these values come from the style and layoutItem keeps them; in the other
     * grid modes layoutItem rebuilds them.
     */
    public int[] columnWidths;
    public int[] rowHeights;
    public int rowCount;

    /** true, when left/right navigation is possible, i.e. the children are laid out in columns */
    public boolean gridNavigable = true;

    /** true, when linear (up/down) navigation is possible */
    public boolean linearNavigable = true;
    /** true, if the container is cyclic */
    public boolean cyclic = true;
    public boolean canSelect = true;
    /** true while hasNavigation asks findNextFocus, which then moves no focus */
    private boolean querying;

    /**
     * Computes each child's x and y relative to the container, then sets itemX to the total width
     * and itemY to the total height.
     */
    public void layoutItem(Item containerItem, int firstLineWidth, int lineWidth) {
        ItemContainer container = (ItemContainer) containerItem;
        cyclic = container.cyclic;
        // With more than one item in the parent, wrapping is turned off, so moveFocus returns null
        // at either end.
        if (container.parent instanceof ItemContainer && ((ItemContainer) container.parent).getItems().length > 1) {
            cyclic = false;
        }
        this.container = container;
        Item[] children = container.getItems();

        // A single child is always stacked, even when a grid mode is set.
        if (layoutMode == LAYOUT_NORMAL || children.length <= 1) {
            gridNavigable = false;
            linearNavigable = true;
            int width = 0;
            int height = 0;
            boolean focusable = false;
            // When bit 0x400 of container.layout is set, the focused child's width is ignored and
            // extraItem's width is counted instead.
            boolean fitted = (container.layout & 0x400) == 0x400;
            for (int i = 0; i < children.length; i++) {
                Item item = children[i];
                int w = item.getItemWidth(firstLineWidth, lineWidth);
                int h = item.getItemHeight(firstLineWidth, lineWidth);
                if (item.focusable != 0) {
                    focusable = true;
                }
                if (fitted && i == focusIndex) {
                    w = 0;
                }
                if (w > width) {
                    width = w;
                }
                item.y = height;
                item.x = 0;
                // Each child advances y by its height plus itemWidth, trailing gap included:
                // heights 20 and 30 with itemWidth 2 give y 0 and 22, and itemY 54.
                height += h + itemWidth;
            }

            if (focusable) {
                this.itemFlags2 = 3;
                if (fitted && extraItem != null) {
                    extraItem.initialised = false;
                    int ew;
                    // A visible extraItem is measured with visible false and then marked
                    // uninitialised again before visible is restored; a hidden one uses its stored
                    // width.
                    if (extraItem.visible) {
                        extraItem.visible = false;
                        ew = extraItem.getItemWidth(lineWidth, lineWidth);
                        extraItem.initialised = false;
                        extraItem.visible = true;
                    } else {
                        ew = extraItem.width;
                    }
                    if (ew > width) {
                        width = ew;
                    }
                }
            } else {
                this.itemFlags2 = 0;
            }
            itemY = height;
            itemX = width;
            return;
        }
        gridNavigable = true;

        boolean fixed = (layoutMode == LAYOUT_FIXED);
        if (layoutMode != LAYOUT_PERCENTAGE) {
            int columnWidth;
            if (fixed) {
                // Fixed mode measures children against the whole line minus the gaps, so the
                // natural widths can be found and the real column widths chosen later.
                columnWidth = lineWidth - this.itemHeight*(columns - 1);
            } else {
                // For example, lineWidth 100, itemHeight 4 and 3 columns give (100 - 8) / 3 = 30
                // per column.
                columnWidth = (lineWidth - this.itemHeight*(columns - 1)) / columns;
            }
            this.columnWidths = new int[columns];
            for (int i = 0; i < columns; i++) {
                this.columnWidths[i] = columnWidth;
            }
        } 

        // number of rows, a partly filled last row included
        rowCount = (children.length + columns - 1) / columns;
        // Seven children in 3 columns give (7 + 2) / 3 = 3 rows.
        rowHeights = new int[rowCount];
        int row = 0;
        int x = 0;
        int rowHeight = 0;
        int column = 0;
        int w = 0; 
        int h = 0;
        int ex = 0;
        // In fixed mode this holds the widest child measured in each column.
        int[] columns2 = null;
        if (fixed) {
            columns2 = new int[columns];
        }
        int width = 0;
        boolean focusable = false;

        for (int i = 0; i < children.length; i++) {
            Item item = children[i];
            if (item.focusable != 0) {
                focusable = true;
            }
            int colWidth = columnWidths[column];
            w = item.getItemWidth(colWidth, colWidth);
            h = item.getItemHeight(colWidth, colWidth);
            if (h > rowHeight) {
                rowHeight = h;
            }
            if (fixed && w > columns2[column]) {
                columns2[column] = w;
            }
            if (w > width) {
                width = w;
            }
            column++;
            // This x leaves out the column gap; the final x is set again in the loop after width
            // resolution.
            item.x = x;
            item.y = ex;
            x += colWidth;
            // A full row stores its tallest height and moves ex down by that height plus
            // itemWidth.
            if (column == columns) {
                x = 0;
                column = 0;
                rowHeights[row++] = rowHeight;
                ex += rowHeight + itemWidth;
                rowHeight = 0;
            }
        }
        if (focusable) {
            this.itemFlags2 = 3;
        } else {
            this.itemFlags2 = 0;
        }

        // A partly filled last row adds its height without a trailing gap.
        if (column != 0) {
            ex += rowHeight;
        }

        if (fixed) {
            // avg is the equal share. min sums the columns no wider than avg, and cc counts the
            // wider ones, which share whatever space is left.
            int avg = (lineWidth - this.itemHeight*(columns-1)) / columns;
            int min = 0;
            int cc = columns;
            int fullWidth = 0;
            for (int i = 0; i < columns2.length; i++) {
                int c = columns2[i];
                if (c <= avg) {
                    min += c;
                    cc--;
                }
                fullWidth += c;
            }
            // The natural widths are used as they are only if their sum fits the line minus the
            // gaps.
            boolean ok = (fullWidth <= lineWidth - this.itemHeight*(columns-1));
            if (ok) {
                columnWidths = columns2;
            } else {
                System.out.println("container-view: too wide");
                // cc is at least 1 here, because if every column were no wider than avg the sum
                // would have fitted. For example, avg 30 and natural widths 20, 50 and 60 on 92
                // usable pixels give w2 = (92 - 20) / 2 = 36.
                int w2 = ((lineWidth - this.itemHeight*(columns-1)) - min) / cc;
                column = row = rowHeight = w = h = ex = 0;
                int[] columns3 = new int[columns];
                for (int i = 0; i < children.length; i++) {
                    Item item = children[i];
                    // The sizes measured in the first pass are reused; only children in wide
                    // columns that exceed w2 are measured again.
                    w = item.width;
                    h = item.height;
                    if (columns2[column] <= avg) {
                        columns3[column] = columns2[column];
                    } else {
                        if (w>w2) {
                            // initialised is cleared before re-measuring at the narrower width.
                            item.initialised = false;
                            w = item.getItemWidth(w2, w2);
                            h = item.getItemHeight(w2, w2);
                        }
                        if (w > columns3[column]) {
                            columns3[column] = w;
                        }
                    }
                    if (h > rowHeight) {
                        rowHeight = h;
                    }
                    // Only y is rebuilt here, because x is assigned for every child in the loop
                    // that follows.
                    item.y = ex;
                    column++;
                    if (column == columns) {
                        column = 0;
                        rowHeights[row++] = rowHeight;
                        ex += rowHeight + itemWidth;
                        rowHeight = 0;
                    }
                }
                columnWidths = columns3;
            }
            // Only the second pass rebuilt ex; the first pass already added a partly filled row.
            if (!ok && column != 0) {
                ex += rowHeight;
            }
        } else if (layoutMode == LAYOUT_EQUAL && !this.hasEqualWidth()) {
            for (int i = 0; i < columnWidths.length; i++) {
                columnWidths[i] = width;
            }
        }
        x = 0;
        column = 0;
        // Final x positions include the itemHeight gap: three columns of width 30 with a gap of 4
        // give x 0, 34 and 68.
        for (int i = 0; i < children.length; i++) {
            Item item = children[i];
            item.x = x;
            int colWidth = columnWidths[column];
            x += colWidth + itemHeight;

            column++;
            if (column == columns) {
                column = 0;
                x = 0;
            }
        }
        // The total includes a trailing gap, so the example above gives 3 * (30 + 4) = 102.
        int len = 0;
        for (int i = 0; i < columnWidths.length; i++) {
            len += columnWidths[i] + itemHeight;
        }
        // Up and down moves make sense only when there is more than one row.
        this.linearNavigable = rowCount > 1;
        this.itemX = len;
        this.itemY = ex;
    }

    /**
     * Tests bit 0x800 of the inherited itemFlags.
     */
    public boolean hasEqualWidth() {
        return (itemFlags & 0x800) == 0x800;
    }

    public void paintItem(Item item, int x, int y, int w, int h, Graphics g) {
        Item[] children = container.getItems();
        // The clip rectangle of g is passed on so that paintChild can skip children lying outside
        // it.
        paintChildren(container, children, x, y, w, h, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), g);
    }

    public void paintChildren(ItemContainer container, Item[] children, int x, int y, int width, int height, int cx, int cy, int cwidth, int cheight, Graphics g) {
        // paint all children except the focused one
        int fx = width;
        int fy = height;
        // In grid mode each child receives its column's left and right x (x1 and x1w) in the width
        // and height positions. The focused child's pair is kept in fx and fy for extraItem.
        if (layoutMode != LAYOUT_NORMAL && children.length != 1) {
            int column = 0;
            for (int i = 0; i < children.length; i++) {
                Item item = children[i];
                int x2 = x + item.x;
                int y2 = y + item.y;
                int colWidth = columnWidths[column];
                int x1 = x2;
                int x1w = x1 + colWidth;

                if (i == focusIndex) {
                    fx = x1;
                    fy = x1w;
                } else {
                    paintChild(item, i, x2, y2, x1, x1w, cx, cy, cwidth, cheight, g);
                }

                column++;
                if (column == columns) {
                    column = 0;
                }
            }
        } else {
            for (int i = 0; i < children.length; i++) {
                if (i != focusIndex) {
                    Item item = children[i];
                    paintChild(item, i, x + item.x, y + item.y, width, height, cx, cy, cwidth, cheight, g);
                }
            }
        }
        // paint the focused item last
        if (extraItem != null) {
            // extraItem is drawn after everything else so that it lies on top; in stack mode it
            // gets the container's width and height.
            paintChild(extraItem, focusIndex, x + extraItem.x, y + extraItem.y, fx, fy, cx, cy, cwidth, cheight, g);
        }
    }

    public void paintChild(Item item, int i, int x, int y, int width, int height, int cx, int cy, int cwidth, int cheight, Graphics g) {
        // A child is painted if it overlaps the clip vertically, or if its anchor band does (when
        // anchorX is not -9999), and it also overlaps horizontally. With a clip at y 100 and
        // height 50, a child at y 90 with height 20 qualifies, since 90 < 150 and 110 > 100.
        if ((y < cy+cheight && y + item.height > cy) ||
                (item.anchorX != -9999 && y + item.anchorY < cy+cheight && y + item.anchorY + item.anchorHeight > cy)) {
            if (x < cx+cwidth && x + item.width > cx) {
                item.paint(x, y, width, height, g);
            }
        }
    }

    /**
     * Right and down move forward, left and up move backward, and the numeric keys 6, 8, 4 and 2
     * are excluded. In a grid, down passes offset columns - 1, and moveFocus adds one more step,
     * so with 3 columns focus goes from index 1 to 3 and then to 4, one row lower.
     */
    public Item findNextFocus(int keyCode, int action) {
        Item[] items = container.getItems();

        if ((gridNavigable && action == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) || 
          (linearNavigable && action == Canvas.DOWN && keyCode != Canvas.KEY_NUM8)) {
            if (action == Canvas.DOWN && layoutMode != LAYOUT_NORMAL) {
                // next row
                return moveFocus(true, columns - 1, items);
            }
            return moveFocus(true, 0, items);
        }
        if ((gridNavigable && action == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) ||
          (linearNavigable && action == Canvas.UP && keyCode != Canvas.KEY_NUM2)) {
            // previous row
            if (action == Canvas.UP && layoutMode != LAYOUT_NORMAL) {
                return moveFocus(false, -(columns - 1), items);
            }
            return moveFocus(false, 0, items);
        }
        // Returns null when the action matches no enabled direction.
        return null;
    }

    /**
     * @param forward when true, move forward, otherwise move backward 
     */
    public Item moveFocus(boolean forward, int offset, Item[] items) {
        // The offset is applied first, and the loop then steps one index at a time until it finds
        // a focusable child. With 7 items, 3 columns and focusIndex 5, moving up gives 5 - 2 = 3
        // and then 2, the same column one row up.
        int idx = focusIndex + offset;
        if (offset != 0) {
            if (!forward) {
                if (idx < 0) {
                    idx += items.length;
                }
            } else {
                idx = idx % items.length;
            }
        }
        // A local copy lets the search wrap at most once, so the loop ends even when no child is
        // focusable.
        boolean cyclic = this.cyclic;
        while (true) {
            if (!forward) {
                idx--;
                if (idx < 0) {
                    if (cyclic) {
                        cyclic = false;
                        idx = items.length - 1;
                    } else {
                        return null;
                    }
                }
            } else {
                idx++;
                if (idx >= items.length) {
                    if (cyclic) {
                        cyclic = false;
                        idx = 0;
                    } else {
                        return null;
                    }
                }
            }
            Item item = items[idx];
            if (item.focusable != 0) {
                // Reaching the already entered extraItem ends the search with null.
                if (item != null && item.focusable != 0 && item != extraItem) {
                    if (!querying) {
                        focusItem(idx, item);
                    }
                    return item;
                } else {
                    return null;
                }
            }
        }
    }

    public void focusItem(int index, Item item) {
        int direction = 0;
        // The direction is DOWN for a higher index, UP for a lower one and 0 for the same index;
        // it is passed on to the container.
        if (focusIndex < index) {
            direction = Canvas.DOWN;
        } else if (focusIndex == index) {
            direction = 0;
        } else {
            direction = Canvas.UP;
        }
        notifyFocusChange(index, item, direction);        
    }
    
    public void notifyFocusChange(int index, Item item, int direction) {
        container.notifyFocusChange(index, item, direction);        
    }

    /**
     * Sets visible to true and then reapplies the style from context.
     */
    public void pause(AlertListener context, int direction) {
        visible = true;
        applyItemStyle(context);
    }

    /**
     * Sets visible to false and then reapplies the style from context.
     */
    public void resume(AlertListener context) {
        visible = false;
        applyItemStyle(context);
    }

    public void applyItemStyle(AlertListener context) {
        super.applyItemStyle(context);
        // Without key 4, layoutMode is left unchanged. With it, the mode defaults to fixed. A key
        // 5 value of "equal" selects equal mode and "normal" keeps fixed. A comma list with one
        // entry per column, such as "30,70" for 2 columns, selects percentage mode. A list of any
        // other length keeps fixed.
        Integer columns = context.getInteger(4);
        if (columns != null) {
            this.columns = columns.intValue();
            this.layoutMode = LAYOUT_FIXED;
            String widths = context.getString(5);
            if (widths != null) {
                if ("equal".equals(widths)) {
                    this.layoutMode = LAYOUT_EQUAL;
                } else if ("normal".equals(widths)) {
                    // nothing
                } else {
                    String[] cols = StringUtil.split(widths, ',');
                    if (cols.length != this.columns) {
                        this.layoutMode = LAYOUT_FIXED;
                    } else {
                        this.layoutMode = LAYOUT_PERCENTAGE;
                        this.columnWidths = new int[this.columns];
                        for (int i = 0; i < cols.length; i++) {
                            // Integer.parseInt throws NumberFormatException for an entry that is
                            // not a plain integer.
                            columnWidths[i] = Integer.parseInt(cols[i]);
                        }
                    }
                }
            }
        }        
    }

    public boolean isFocusable() {
        return false;
    }
    
    /**
     * Steps by dis and sets focusIndex directly, without notifying the container. A step past the
     * end clamps to the last index when dis > 1 and goes on by one from there; with dis 1 it wraps
     * once if cyclic.
     */
    public Item nextFocusable(Item[] items, boolean forward, int dis, boolean cyclic) {
        // With 7 items, focusIndex 4 and dis 3 moving forward, idx reaches 7 and is clamped to 6
        // with dis 1. If item 6 is not focusable and cyclic is true, the search wraps to 0.
        int idx = focusIndex;
        while (true) {
            if (forward) {
                idx += dis;
                if (idx >= items.length) {
                    if (dis > 1) {
                        idx = items.length - 1;
                        dis = 1;
                    } else if (cyclic) {
                        dis = 1;
                        cyclic = false;
                        idx = 0;
                    } else {
                        return null;
                    }
                }
            } else {
                idx -= dis;
                if (idx < 0) {
                    if (dis > 1) {
                        idx = 0;
                        dis = 1;
                    } else if (cyclic) {
                        dis = 1;
                        cyclic = false;
                        idx = items.length - 1;
                    } else {
                        return null;
                    }
                }
            }
            Item item = items[idx];
            if (item.focusable != 0) {
                focusIndex = idx;
                return item;
            }
        }
    }    

    public void setFocused() {
        this.focused = true;
    }

    public void onDeactivate() {
    }

    /**
     * Because querying is set, moveFocus returns the candidate without calling focusItem.
     */
    public boolean hasNavigation(int keyCode, int action) {
        querying = true;
        Item next = findNextFocus(keyCode, action);
        querying = false;
        if (next != null) {
            return true;
        }
        return false;
    }

    /**
     * Only ItemContainer items are accepted.
     */
    public boolean acceptStyle(Item item, AlertListener context) {
        if (!(item instanceof ItemContainer)) {
            return false;
        }
        return true;
    }

    /**
     * Records the entered child and its index before delegating to the child's pause, whose result
     * is returned.
     */
    public AlertListener enterItem(int index, Item item, int direction, AlertListener context) {
        this.focusIndex = index;
        this.extraItem = item;
        return item.pause(context, direction);
    }

}
