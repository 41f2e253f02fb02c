package unnamed;

import java.util.Vector;

/** Values in order, with at most one selected. */
public class ValueList {
    private final Vector values = new Vector();
    private int selected = -1;

    public int size() {
        return values.size();
    }

    public Object get(int index) {
        return values.elementAt(index);
    }

    void add(Object value) {
        values.addElement(value);
    }

    /** Selects the value at index; an index outside the list selects nothing. */
    public void select(int index) {
        selected = index >= 0 && index < values.size() ? index : -1;
    }

    int getSelectedIndex() {
        return selected;
    }
}
