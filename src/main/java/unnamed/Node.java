package unnamed;

/**
 * A box on a Component's screen: its bounds, set by the Component's layout, its theme and its
 * reading direction.
 */
public class Node {
    int x, y, width, height;
    Theme theme = Theme.DEFAULT;
    boolean rtl;
    /* The screen that holds this node and measures it. */
    Component owner;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Theme getTheme() {
        return theme;
    }

    public boolean isRtl() {
        return rtl;
    }

    public int getPreferredWidth() {
        return owner.measure(this).getWidth();
    }

    public int getPreferredHeight() {
        return owner.measure(this).getHeight();
    }

    /**
     * Draws what this node shows inside its box; the Component has filled the box already.
     * Nodes that ElementRenderer draws leave this empty.
     */
    protected void paint(Canvas c) {
    }
}
