package unnamed;

import DraroBex.ChartPanel;
import DraroBex.Place;

/**
 * The places found, one selected. Its source makes a label for each place; the selected place
 * goes to the chart panel.
 */
public class CityList extends Node implements ValueSource {
    private final ValueList choice = new ValueList();
    private ChartPanel chartPanel;
    /* 0, 1 or more: how ElementRenderer.measureTable sizes the list. */
    int layoutType = 1;
    /* The first row shown. */
    int first;

    public void addPlace(Place place) {
        choice.add(place);
    }

    public ValueList getChoice() {
        return choice;
    }

    public ValueList getValues() {
        return choice;
    }

    public void setChartPanel(ChartPanel chartPanel) {
        this.chartPanel = chartPanel;
    }

    public ChartPanel getChartPanel() {
        return chartPanel;
    }

    /** Selects the place at index and hands it to the chart panel. */
    public void refresh(int index) {
        choice.select(index);
        if (chartPanel != null) {
            chartPanel.show(getSelected());
        }
    }

    public int getSelectedIndex() {
        return choice.getSelectedIndex();
    }

    public Object getSelected() {
        int i = choice.getSelectedIndex();
        return i < 0 ? null : choice.get(i);
    }

    public ValueSource getSource() {
        return this;
    }

    public Node getNode(Object value, int index, boolean selected) {
        LabelElement row = new LabelElement(((Place) value).getName());
        row.owner = owner;
        row.focused = selected;
        row.value = value;
        return row;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getSpacing() {
        return 1;
    }
}
