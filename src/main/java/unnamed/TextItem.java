package unnamed;

import java.util.Vector;

/**
 * Editable text with a caret, wrapped into lines at the node's width: at the last space before
 * the first character that does not fit, else inside the word, and at each '\n'. Text one line
 * high is not wrapped but scrolled by the renderer. Flags 0x10000 mask the text.
 */
public class TextItem extends FieldElement {
    private String text;
    private int caret;
    private String[] lines;
    private int[] starts;
    private final int repeat;
    private final int maxLines;
    private final int flags;
    int align = 1;
    String hint = "";

    /**
     * @param repeat how many characters wide the field is measured
     * @param maxLines how many lines high it is measured
     */
    public TextItem(String text, int repeat, int maxLines, int flags) {
        super(null);
        this.repeat = repeat;
        this.maxLines = maxLines;
        this.flags = flags;
        setText(text);
    }

    public void accept(Visitor v) {
        v.drawTextValue(v.getCanvas(), this);
    }

    public String getText() {
        return text;
    }

    /** Replaces the text and puts the caret at its end. */
    public void setText(String text) {
        this.text = text;
        caret = text.length();
        refresh();
    }

    /** Inserts c at the caret. */
    public void insert(char c) {
        text = text.substring(0, caret) + c + text.substring(caret);
        caret++;
    }

    /** Deletes the character before the caret. */
    public void delete() {
        if (caret > 0) {
            text = text.substring(0, caret - 1) + text.substring(caret);
            caret--;
        }
    }

    public void moveCaret(int by) {
        caret = Math.max(0, Math.min(text.length(), caret + by));
    }

    /** Wraps the text again at the current width. */
    public void refresh() {
        Vector found = new Vector();
        FontMetrics fm = getTheme().getFont();
        int room = width - getTheme().getMargin(rtl, 1) - getTheme().getMargin(rtl, 3);
        int start = 0;
        int space = -1;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '\n') {
                found.addElement(new int[] {start, i});
                start = i + 1;
                space = -1;
            } else if (room > 0 && maxLines > 1 && i > start && text.charAt(i) != ' '
                    && fm.stringWidth(text.substring(start, i + 1)) > room) {
                if (space > start) {
                    found.addElement(new int[] {start, space});
                    start = space + 1;
                } else {
                    found.addElement(new int[] {start, i});
                    start = i;
                }
                space = -1;
            } else if (text.charAt(i) == ' ') {
                space = i;
            }
        }
        lines = new String[found.size()];
        starts = new int[found.size()];
        for (int i = 0; i < lines.length; i++) {
            int[] bounds = (int[]) found.elementAt(i);
            starts[i] = bounds[0];
            lines[i] = text.substring(bounds[0], bounds[1]);
        }
    }

    public String getLine(int index) {
        return lines[index];
    }

    public int getLineCount() {
        return lines.length;
    }

    public int getMaxLines() {
        return maxLines;
    }

    /** The line that holds the caret. */
    public int getLineIndex() {
        int i = lines.length - 1;
        while (i > 0 && starts[i] > caret) {
            i--;
        }
        return i;
    }

    public int getCaret() {
        return caret;
    }

    /** The caret's place in its line. */
    public int getColumn() {
        return caret - starts[getLineIndex()];
    }

    public boolean isSingleLine() {
        return lines.length == 1;
    }

    /** 1 left, 3 right, 4 centred. */
    public int getAlign() {
        return align;
    }

    public int getSpacing() {
        return 0;
    }

    public int getFlags() {
        return flags;
    }

    /** 1 measures the text itself, 0 the repeat count of mask characters. */
    public int getLayoutMode() {
        return 0;
    }

    public int getRepeat() {
        return repeat;
    }

    public static char getMaskChar() {
        return '*';
    }

    public boolean isLastCharVisible() {
        return false;
    }

    public String getHint() {
        return hint;
    }

    public boolean isHidden() {
        return false;
    }

    /** The wrapped lines. */
    public String[] getSegments() {
        return lines;
    }

    public boolean isScrollable() {
        return true;
    }

    public boolean isUnderlined() {
        return true;
    }

    /** The side the hint is shown on: 1 left, 3 right. */
    public int getSide() {
        return 3;
    }

    public int getBottomOffset() {
        return 0;
    }

    public boolean isEditing() {
        return focused;
    }
}
