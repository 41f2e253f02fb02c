package unnamed;

/**
 * A node that shows a label and an icon. Direction is the side of the icon: 0 the label above
 * it, 1 the label left of it, 2 the icon above the label, 3 the icon left of the label.
 * Horizontal alignment: 1 left, 3 right, 4 centred.
 */
public class FieldElement extends Node {
    String label;
    Image icon;
    int gap = 2;
    int direction = 3;
    int horizontalAlign = 1;
    int labelMode;
    int scroll;
    boolean truncatable = true;
    boolean visible = true;
    boolean focused;
    /* What the field shows, read again through the bound source on refresh. */
    Object value;
    ValueSource source;

    public FieldElement(String label) {
        this.label = label;
    }

    public void accept(Visitor v) {
        v.drawFieldElement(v.getCanvas(), this);
    }

    public Image getIcon() {
        return icon;
    }

    public int getGap() {
        return gap;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getDirection() {
        return direction;
    }

    public int getHorizontalAlign() {
        return horizontalAlign;
    }

    public int getLabelMode() {
        return labelMode;
    }

    public boolean isEditing() {
        return false;
    }

    public int getScroll() {
        return scroll;
    }

    public void setScroll(int scroll) {
        this.scroll = scroll;
    }

    public boolean isTruncatable() {
        return truncatable;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isFocused() {
        return focused;
    }

    /** Keeps the source this field shows its value through; with now, reads it at once. */
    public void bind(ValueSource source, boolean now) {
        this.source = source;
        if (now) {
            refresh();
        }
    }

    /** Reads the label again from the node that the bound source makes for the value. */
    public void refresh() {
        if (source != null && value != null) {
            label = ((FieldElement) source.getNode(value, 0, focused)).getLabel();
        }
    }
}
