package unnamed;

/** What a node's accept calls back to be drawn on the visitor's canvas. */
public interface Visitor {
    Canvas getCanvas();

    void drawFieldElement(Canvas g, FieldElement fe);

    void drawLabelElement(Canvas g, LabelElement el);

    void drawTextValue(Canvas g, TextItem ti);
}
