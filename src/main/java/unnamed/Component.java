/*
 * Lays out, paints and drives a screen of nodes held in one Vector. The index of the focused node
 * and a scroll offset are shared by layout, painting and the key handler. layout gives every node
 * its box before it is painted and before focus moves. paint shifts all drawing up by the scroll
 * offset. Measuring, drawing fields and list rows, the cursor and the visibility hooks are left to
 * a subclass through the abstract methods.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that holds nodes top to bottom, each across the full width at its preferred height.
 * It paints them through the renderer, scrolls to keep the focused node in view and takes the
 * keys: UP and DOWN move the focus, or the selection of a focused list; LEFT and RIGHT move the
 * caret; typed characters go into the focused text and CLEAR deletes.
 */
public abstract class Component extends javax.microedition.lcdui.Canvas {
    private final Vector nodes = new Vector();
    /**
     * This stays -1 while no node has taken focus, and labels never take it.
     */
    private int focus = -1;
    /* How far the screen is scrolled down. */
    private int top;
    /**
     * Null until the first paint, and replaced on every paint.
     */
    private Canvas canvas;

    public abstract void renderNode(Node node);

    public abstract Dimension measureLabel(LabelElement el);

    public abstract Dimension measureFieldElement(FieldElement fe);

    public abstract Dimension measureField(TextItem ti);

    public abstract Dimension measureTable(CityList table);

    public abstract void drawCursor(Canvas g, TextItem ti);

    public abstract void onVisible(Node n);

    public abstract void refreshIfActive(Node n);

    public void add(Node n) {
        n.owner = this;
        nodes.addElement(n);
        // The first non-label node added takes the focus; later ones are reached only with UP or
        // DOWN.
        if (focus < 0 && !(n instanceof LabelElement)) {
            setFocus(nodes.size() - 1);
        }
    }

    /** Puts n in the place of old; the focus stays on that place. */
    public void replace(Node old, Node n) {
        n.owner = this;
        // old must be on the screen, since indexOf gives -1 otherwise and setElementAt then
        // throws. Resetting focus to -1 keeps setFocus from clearing the flag on the node that
        // just left, while it still sets the new node's flag and scroll.
        int i = nodes.indexOf(old);
        nodes.setElementAt(n, i);
        if (i == focus) {
            focus = -1;
            setFocus(i);
        }
    }

    public Node getFocused() {
        return focus < 0 ? null : (Node) nodes.elementAt(focus);
    }

    /** The source that the fields are bound to: the list of values this screen shows, if any. */
    public ValueSource getValueSource() {
        // When several lists are present, the first CityList in screen order wins.
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.elementAt(i) instanceof CityList) {
                return ((CityList) nodes.elementAt(i)).getSource();
            }
        }
        return null;
    }

    /** The canvas being painted on. */
    public Canvas getCanvas() {
        return canvas;
    }

    Dimension measure(Node n) {
        // TextItem is tested before the other kinds. Any node that is none of the first three
        // kinds is cast to CityList.
        if (n instanceof TextItem) {
            return measureField((TextItem) n);
        }
        if (n instanceof LabelElement) {
            return measureLabel((LabelElement) n);
        }
        if (n instanceof FieldElement) {
            return measureFieldElement((FieldElement) n);
        }
        return measureTable((CityList) n);
    }

    void layout() {
        int y = 0;
        // Nodes stack at full width: heights 20 and 30 put them at y 0 and 20, and the next one at
        // 50. A TextItem is refreshed first so its height fits its current text.
        for (int i = 0; i < nodes.size(); i++) {
            Node n = (Node) nodes.elementAt(i);
            n.x = 0;
            n.y = y;
            n.width = getWidth();
            if (n instanceof TextItem) {
                ((TextItem) n).refresh();
            }
            n.height = n.getPreferredHeight();
            y += n.height;
        }
    }

    private void setFocus(int i) {
        Node old = getFocused();
        // The old node's focused flag is cleared before the new one is set, so only one field
        // shows as focused.
        if (old instanceof FieldElement) {
            ((FieldElement) old).focused = false;
        }
        focus = i;
        Node n = getFocused();
        if (n instanceof FieldElement) {
            ((FieldElement) n).focused = true;
        }
        // layout runs after onVisible so the new node's box is current for the scroll check below.
        onVisible(n);
        layout();
        // A node above the view, or taller than the screen, is shown from its top. A node below
        // the view is scrolled up until its bottom meets the screen's bottom: with screen height
        // 100, a node at y 150 of height 30 gives top 80.
        if (n.y < top || n.height > getHeight()) {
            top = n.y;
        } else if (n.y + n.height > top + getHeight()) {
            top = n.y + n.height - getHeight();
        }
    }

    private void moveFocus(int by) {
        // Labels are skipped. The search stops at the first or last node without wrapping, and
        // then the focus stays where it was.
        for (int i = focus + by; i >= 0 && i < nodes.size(); i += by) {
            if (!(nodes.elementAt(i) instanceof LabelElement)) {
                setFocus(i);
                return;
            }
        }
    }

    /** Fills the node's box from its theme, inverted for a focused field, framed for another focused node. */
    public void drawNode(Canvas g, Node n) {
        Theme t = n.getTheme();
        boolean field = n instanceof FieldElement;
        boolean inverted = field && ((FieldElement) n).isFocused();
        g.setFont(t.getFont());
        g.setColor(inverted ? t.getForeground() : t.getBackground());
        g.fillRect(n.getX(), n.getY(), n.getWidth(), n.getHeight());
        g.setColor(inverted ? t.getBackground() : t.getForeground());
        // drawRect covers width+1 pixels, hence the -1, which keeps the frame inside the box.
        if (!field && n == getFocused()) {
            g.drawRect(n.getX(), n.getY(), n.getWidth() - 1, n.getHeight() - 1);
        }
    }

    protected void paint(Graphics g) {
        // The screen is laid out on every paint because preferred heights, such as a chart's
        // message, can change between paints.
        layout();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        canvas = new Canvas(g);
        // Scrolling the view down by top moves everything up by the same amount; the translate at
        // the end undoes this.
        canvas.translate(0, -top);
        for (int i = 0; i < nodes.size(); i++) {
            Node n = (Node) nodes.elementAt(i);
            if (n instanceof CityList) {
                paintList((CityList) n);
            } else if (n instanceof FieldElement) {
                renderNode(n);
            } else {
                drawNode(canvas, n);
                n.paint(canvas);
            }
        }
        // The cursor is drawn after all nodes so nothing paints over it.
        if (getFocused() instanceof TextItem) {
            drawCursor(canvas, (TextItem) getFocused());
        }
        canvas.translate(0, top);
    }

    /* Draws the rows that fit in the list's box, scrolled to keep the selected row in it. */
    private void paintList(CityList list) {
        drawNode(canvas, list);
        ValueList values = list.getValues();
        if (values.size() == 0) {
            return;
        }
        ValueSource rows = list.getSource();
        Theme t = list.getTheme();
        // Every row takes the height of the first value's row plus the spacing. Margins 0 and 2
        // are taken from the list's height for the rows, and at least one row is shown: list
        // height 50, margins 2 and 2 and row height 12 give 3 rows.
        int rowHeight = rows.getNode(values.get(0), 0, false).getPreferredHeight() + list.getSpacing();
        int count = Math.max(1, (list.height - t.getMargin(false, 0) - t.getMargin(false, 2)) / rowHeight);
        int selected = list.getSelectedIndex();
        // With 3 rows, first 0 and row 5 selected, first becomes 3 so that row 5 is the last one
        // shown. A selection above first becomes the new first.
        if (selected >= list.first + count) {
            list.first = selected - count + 1;
        } else if (selected >= 0 && selected < list.first) {
            list.first = selected;
        }
        for (int i = list.first; i < values.size() && i < list.first + count; i++) {
            Node row = rows.getNode(values.get(i), i, i == selected);
            row.x = list.x + t.getMargin(list.rtl, 1);
            row.y = list.y + t.getMargin(false, 0) + (i - list.first) * rowHeight;
            row.width = list.width - t.getMargin(false, 1) - t.getMargin(false, 3);
            row.height = rowHeight - list.getSpacing();
            renderNode(row);
        }
    }

    protected void keyPressed(int keyCode) {
        Node f = getFocused();
        // While a text is focused, every positive code is typed into it and 8 or -8 deletes. So
        // only other codes reach the moves below, and typing does no layout.
        if (f instanceof TextItem && (keyCode > 0 || keyCode == -8)) {
            TextItem text = (TextItem) f;
            if (keyCode == 8 || keyCode == -8) {
                text.delete();
            } else {
                text.insert((char) keyCode);
            }
            refreshIfActive(text);
            repaint();
            return;
        }
        // Fresh boxes are needed for the scroll checks below.
        layout();
        int action = getGameAction(keyCode);
        int selected = f instanceof CityList ? ((CityList) f).getSelectedIndex() : -1;
        if (action == UP || action == DOWN) {
            int by = action == UP ? -1 : 1;
            // A focused list moves its selection, staying within its bounds. At a list end, or on
            // another node, a node running past the view is scrolled by half a screen, and no
            // higher than its top going up. Only then does the focus move on.
            if (selected >= 0 && selected + by >= 0 && selected + by < ((CityList) f).getValues().size()) {
                ((CityList) f).refresh(selected + by);
            } else if (f != null && by > 0 && f.y + f.height > top + getHeight()) {
                top += getHeight() / 2;
            } else if (f != null && by < 0 && f.y < top) {
                top = Math.max(f.y, top - getHeight() / 2);
            } else {
                moveFocus(by);
            }
        } else if ((action == LEFT || action == RIGHT) && f instanceof TextItem) {
            ((TextItem) f).moveCaret(action == LEFT ? -1 : 1);
        }
        repaint();
    }
}
