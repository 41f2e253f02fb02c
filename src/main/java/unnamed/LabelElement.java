package unnamed;

/** A field that shows a line of text with up to four icons. */
public class LabelElement extends FieldElement {
    Image leadIcon, trailIcon, statusIcon;

    public LabelElement(String label) {
        super(label);
    }

    public void accept(Visitor v) {
        v.drawLabelElement(v.getCanvas(), this);
    }

    public Image getLeadIcon() {
        return leadIcon;
    }

    public Image getTrailIcon() {
        return trailIcon;
    }

    public Image getStatusIcon() {
        return statusIcon;
    }
}
