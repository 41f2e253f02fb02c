package unnamed;

/** A field that shows a line of text with its icon, a trail icon and a status icon. */
public class LabelElement extends FieldElement {
    Image trailIcon, statusIcon;

    public LabelElement(String label) {
        super(label);
    }

    public void accept(Visitor v) {
        v.drawLabelElement(v.getCanvas(), this);
    }

    /** The icon beside the label: its icon, which the label is measured with. */
    public Image getLeadIcon() {
        return icon;
    }

    public Image getTrailIcon() {
        return trailIcon;
    }

    public Image getStatusIcon() {
        return statusIcon;
    }
}
