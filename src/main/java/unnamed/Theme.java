/*
 * Holds a node's font, per-side margins and paddings and its two colours. getMargin and getPadding
 * both pass the side through side, which swaps left and right for right-to-left nodes, before
 * indexing the four-entry arrays.
 */
package unnamed;

/**
 * Font, margins, paddings and colours of a node. Sides: 0 top, 1 left, 2 bottom, 3 right; left
 * and right are swapped for right-to-left nodes.
 */
public class Theme {
    /**
     * Left and right margins are both 2 and paddings all 1, so the default looks the same in
     * either reading direction.
     */
    static final Theme DEFAULT = new Theme(FontMetrics.getDefault(), new int[] {1, 2, 1, 2}, new int[] {1, 1, 1, 1},
            0xFFFFFF, 0x000000);

    private final FontMetrics font;
    private final int[] margin;
    private final int[] padding;
    private final int background, foreground;

    Theme(FontMetrics font, int[] margin, int[] padding, int background, int foreground) {
        this.font = font;
        this.margin = margin;
        this.padding = padding;
        this.background = background;
        this.foreground = foreground;
    }

    public FontMetrics getFont() {
        return font;
    }

    public int getMargin(boolean rtl, int side) {
        return margin[side(rtl, side)];
    }

    public int getPadding(boolean rtl, int side) {
        return padding[side(rtl, side)];
    }

    /**
     * For rtl, 4 - side maps 1 to 3 and 3 to 1, so getMargin(true, 1) reads margin[3]; top and
     * bottom never move.
     */
    private static int side(boolean rtl, int side) {
        return rtl && (side == 1 || side == 3) ? 4 - side : side;
    }

    public int getBackground() {
        return background;
    }

    public int getForeground() {
        return foreground;
    }
}
