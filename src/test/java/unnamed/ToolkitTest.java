/*
 * Tests the element toolkit by building ElementRenderer screens of labels, fields, text items and
 * city lists, painting them into mutable lcdui images, and comparing pixel blocks with reference
 * images that lcdui draws directly. The shared font metrics fm and line height fh are set once
 * after the emulator starts. Each geometry check derives its expected numbers from fm, fh and the
 * theme's margins and paddings. Other tests drive screens with key codes and check focus,
 * selection, caret and wrapping through getters, or call layout and compare measured sizes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.function.Consumer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

import DraroBex.Place;

/**
 * The element toolkit as ElementRenderer draws, measures and drives it, on screens of our own that
 * are never made current, painted into lcdui images and compared with what lcdui itself draws.
 * Default theme: margins 1 top and bottom, 2 left and right; paddings 1.
 */
public class ToolkitTest {
    /**
     * Plain RGB values for setColor; expected pixels read back through getRGB carry a 0xFF alpha
     * byte, as the hand-built arrays below show.
     */
    private static final int WHITE = 0xFFFFFF, BLACK = 0;
    /* Key codes of MicroEmulator's default device. */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CLEAR = -8;
    /**
     * Set once in startEmulator and read by every helper and test, so they depend on that method
     * having run.
     */
    private static FontMetrics fm;
    private static int fh;

    @BeforeClass
    public static void startEmulator() {
        // Started first, since everything after it measures text or draws through lcdui.
        DraroBex.Emulator.start();
        fm = FontMetrics.getDefault();
        fh = fm.getHeight();
    }

    /**
     * Only the name varies; the other Place arguments are fixed, so rows differ only in the text
     * they show.
     */
    private static Place place(String name) {
        return new Place(null, name, "1N", "1E", "+1.0");
    }

    /**
     * Places are added in argument order, which the tests rely on when they pick rows by index.
     */
    private static CityList list(String... names) {
        CityList list = new CityList();
        for (String name : names) {
            list.addPlace(place(name));
        }
        return list;
    }

    /**
     * Opaque red square built from ARGB pixels, so assertRed can locate it exactly.
     */
    private static Image icon(int size) {
        int[] red = new int[size * size];
        java.util.Arrays.fill(red, 0xFFFF0000);
        return Image.createFromPixels(red, size, size);
    }

    /**
     * Reads a w by h block starting at x, y, using w as the scan length, so the array is packed
     * row by row.
     */
    private static int[] rgb(javax.microedition.lcdui.Image img, int x, int y, int w, int h) {
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, x, y, w, h);
        return px;
    }

    /**
     * A new mutable image starts white in MIDP. That is the white screen the reference drawings
     * assume, and reference strings use lcdui's default font.
     */
    private static javax.microedition.lcdui.Image image(int w, int h, Consumer<Graphics> drawing) {
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setFont(Font.getDefaultFont());
        drawing.accept(g);
        return img;
    }

    /**
     * The component paints itself into an image exactly its own size, so screen coordinates equal
     * image coordinates.
     */
    private static javax.microedition.lcdui.Image painted(Component c) {
        return image(c.getWidth(), c.getHeight(), c::paint);
    }

    /** The band of shot from y, h high, is what drawing gives on a white screen. */
    private static void assertBand(javax.microedition.lcdui.Image shot, int y, int h,
            Consumer<Graphics> drawing) {
        // Draws the reference at full size, then compares only rows y to y + h - 1 of both images.
        int w = shot.getWidth();
        assertArrayEquals(rgb(image(w, shot.getHeight(), drawing), 0, y, w, h), rgb(shot, 0, y, w, h));
    }

    /** At x, y shot shows s in fg on bg, as lcdui draws it. */
    private static void assertText(javax.microedition.lcdui.Image shot, String s, int x, int y,
            int fg, int bg) {
        // The reference box is the string's measured width by one line height, filled with bg
        // before the text, so background pixels count too.
        int w = fm.stringWidth(s);
        javax.microedition.lcdui.Image ref = image(w, fh, g -> {
            g.setColor(bg);
            g.fillRect(0, 0, w, fh);
            g.setColor(fg);
            g.drawString(s, 0, 0, Graphics.TOP | Graphics.LEFT);
        });
        assertArrayEquals(s, rgb(ref, 0, 0, w, fh), rgb(shot, x, y, w, fh));
    }

    /**
     * Expects every pixel of the size by size square at x, y to be the opaque red that icon()
     * produces.
     */
    private static void assertRed(javax.microedition.lcdui.Image shot, int x, int y, int size) {
        int[] red = new int[size * size];
        java.util.Arrays.fill(red, 0xFFFF0000);
        assertArrayEquals(red, rgb(shot, x, y, size, size));
    }

    @Test
    public void paintsLabelsIconsTextMaskedTextTruncationCursorAndListRows() {
        // The first node added is focused, which is why the two-line text item is expected
        // inverted while the others stay black on white.
        ElementRenderer screen = new ElementRenderer();
        int w = screen.getWidth();
        LabelElement left = new LabelElement("Name");
        left.icon = icon(10);
        LabelElement right = new LabelElement("Zone");
        right.icon = icon(10);
        right.horizontalAlign = 3;
        right.direction = 1;
        TextItem text = new TextItem("ab\ncd", 8, 2, 0);
        TextItem masked = new TextItem("abc", 8, 1, 0x10000);
        String wide = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
        LabelElement truncated = new LabelElement(wide);
        // glyphs wider than W, so that as many W's would fit
        String ms = "m";
        // Adds m's while one more W would still fit beside "..." in the inner width w - 4. The
        // label is then still expected to be cut by measured width through fitting, not by
        // character count.
        while ((ms.length() + 1) * fm.charWidth('W') < w - 4 - fm.stringWidth("...")) {
            ms += "m";
        }
        LabelElement widerGlyphs = new LabelElement(ms);
        CityList list = list("Agra", "Bombay", "Cochin");
        list.refresh(1);
        Node[] nodes = {left, right, text, masked, truncated, widerGlyphs, list};
        for (Node n : nodes) {
            screen.add(n);
        }
        javax.microedition.lcdui.Image shot = painted(screen);

        // icon left of the label, centred on it; label left of the icon, both flush right
        assertRed(shot, 2, 3, 10);
        assertText(shot, "Name", 14, 1, BLACK, WHITE);
        // Right margin 2, icon 10 and a 2-pixel gap, as the first label shows (icon at 2, text at
        // 2 + 10 + 2 = 14). If Zone measured 30 pixels on a 176-wide screen, the text would start
        // at 132.
        int labelX = w - 2 - 10 - 2 - fm.stringWidth("Zone");
        assertText(shot, "Zone", labelX, 16 + 1, BLACK, WHITE);
        assertRed(shot, labelX + fm.stringWidth("Zone") + 2, 16 + 3, 10);
        // the focused text, inverted, line by line, and its cursor after the caret
        assertText(shot, "ab", 2, text.getY() + 1, WHITE, BLACK);
        assertText(shot, "cd", 2, text.getY() + 1 + fh, WHITE, BLACK);
        // The caret sits after the last character, so the cursor column is the left margin plus
        // the width of the second line.
        int cursorX = 2 + fm.stringWidth("cd");
        // A 1-pixel-wide white column, fh + 1 pixels high, starting at the top of the second line.
        int[] cursor = new int[fh + 1];
        java.util.Arrays.fill(cursor, 0xFFFFFFFF);
        assertArrayEquals(cursor, rgb(shot, cursorX, text.getY() + 1 + fh, 1, fh + 1));
        assertText(shot, "***", 2, masked.getY() + 1, BLACK, WHITE);
        // Left and right margins of 2 leave w - 4 for the text and its "...".
        assertText(shot, fitting(wide, w - 4) + "...", 2, truncated.getY() + 1, BLACK, WHITE);
        assertText(shot, fitting(ms, w - 4) + "...", 2, widerGlyphs.getY() + 1, BLACK, WHITE);
        // the rows, inset by the list's margins, the selected one inverted
        int rowY = list.getY() + 1;
        assertText(shot, "Agra", 4, rowY + 1, BLACK, WHITE);
        assertText(shot, "Bombay", 4, rowY + 1 + fh + 3, WHITE, BLACK);
        assertText(shot, "Cochin", 4, rowY + 1 + 2 * (fh + 3), BLACK, WHITE);
    }

    /** The longest start of s that leaves room for "..." within limit. */
    private static String fitting(String s, int limit) {
        // Uses >=, so the kept start plus "..." is strictly narrower than limit. If limit is
        // already under the width of "...", the loop consumes the whole string and substring then
        // fails.
        while (fm.stringWidth(s) + fm.stringWidth("...") >= limit) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    @Test
    public void measuredSizesSetTheLayout() {
        ElementRenderer screen = new ElementRenderer();
        LabelElement label = new LabelElement("Name");
        label.icon = icon(20);
        FieldElement above = new FieldElement("Zone");
        above.icon = icon(20);
        above.direction = 2;
        TextItem text = new TextItem("", 8, 3, 0);
        CityList list = list("Agra", "Bombay", "Cochin");
        screen.add(label);
        screen.add(above);
        screen.add(text);
        screen.add(list);
        screen.layout();
        // The label is 22 high (icon 20 plus margins), so above starts at 22. The icon is above
        // its text here, so above is 20 + 2 + fh + 2 high, and the text item starts after both.
        int textY = 22 + 20 + 2 + fh + 2;
        // Icon, 2-pixel gap, text, and 4 for the left and right margins.
        assertEquals(20 + 2 + fm.stringWidth("Name") + 4, label.getPreferredWidth());
        assertEquals(20 + 2, label.getHeight());
        assertEquals(22, above.getY());
        assertEquals(20 + 2 + fh + 2, above.getHeight());
        assertEquals(textY, text.getY());
        // Preferred width is eight widths of '*' plus the 4 of margins. For example, with '*' 6
        // wide this gives 52.
        assertEquals(8 * fm.charWidth('*') + 4, text.getPreferredWidth());
        assertEquals(3 * fh + 2, text.getHeight());
        assertEquals(textY + 3 * fh + 2, list.getY());
        // as measureTable reckons: a row is the widest name with its margins and paddings
        int row = fm.stringWidth("Bombay") + 4 + 2;
        int rowHeight = fh + 2 + 2;
        // {width, height} of layout types 0, 1 and 2 (2 adds a colour box a line high)
        int[][] sizes = {{rowHeight + 4, row + (row + 1) * 2 + 2},
            {rowHeight + (rowHeight + 1) * 2 + 4, row + 2}, {fh + 2 + rowHeight + 4, row + 2}};
        for (int type = 0; type < 3; type++) {
            list.layoutType = type;
            screen.layout();
            assertEquals("type " + type, sizes[type][0], list.getPreferredWidth());
            assertEquals("type " + type, sizes[type][1], list.getHeight());
        }
        CityList empty = new CityList();
        screen.add(empty);
        // On an empty list, refresh(0) is expected to leave no selection, not fail.
        empty.refresh(0);
        assertNull(empty.getSelected());
        // With no rows only the margins remain: 2 + 2 in width and 1 + 1 in height.
        assertEquals(4, empty.getPreferredWidth());
        assertEquals(2, empty.getPreferredHeight());
    }

    @Test
    public void keysMoveFocusAndSelectionEditTextAndBindTheFocusedField() {
        ElementRenderer screen = new ElementRenderer();
        TextItem text = new TextItem("ab", 8, 2, 0);
        CityList list = list("Agra", "Bombay", "Cochin");
        list.refresh(0);
        FieldElement bound = new FieldElement("?");
        bound.value = list.getValues().get(1);
        screen.add(new LabelElement("Name"));
        screen.add(text);
        screen.add(new LabelElement("Places"));
        screen.add(list);
        screen.add(bound);
        // The text item is focused first, with the caret after "ab".
        screen.keyPressed('c');
        assertEquals("abc", text.getLine(0));
        screen.keyPressed(LEFT);
        screen.keyPressed(LEFT);
        screen.keyPressed('x');
        assertEquals("axbc", text.getLine(0));
        // CLEAR deletes the 'x' before the caret, leaving "abc" with the caret after 'a'. RIGHT
        // then puts 'y' before 'c'.
        screen.keyPressed(CLEAR);
        screen.keyPressed(RIGHT);
        screen.keyPressed('y');
        assertEquals("abyc", text.getLine(0));
        // The text item has a single line, so DOWN leaves it. Focus skips the Places label and
        // lands on the list at the index set by refresh(0).
        screen.keyPressed(DOWN);
        assertSame(list, screen.getFocused());
        assertEquals(0, list.getSelectedIndex());
        screen.keyPressed(DOWN);
        screen.keyPressed(DOWN);
        assertSame(list.getValues().get(2), list.getSelected());
        // From the last row, DOWN moves focus on to the field. The field's label then shows the
        // name of its bound value, values[1].
        screen.keyPressed(DOWN);
        assertSame(bound, screen.getFocused());
        assertEquals("Bombay", bound.getLabel());
        // Two UPs bring focus back into the list and leave row 1 selected.
        screen.keyPressed(UP);
        screen.keyPressed(UP);
        assertSame(list, screen.getFocused());
        assertEquals(1, list.getSelectedIndex());
    }

    @Test
    public void movingTheFocusOffTheScreenScrollsItIntoView() {
        ElementRenderer screen = new ElementRenderer();
        int w = screen.getWidth();
        int h = screen.getHeight();
        // The height of one three-line text item: three lines plus 1 above and 1 below.
        int box = 3 * fh + 2;
        for (int i = 0; i < 6; i++) {
            screen.add(new TextItem("", 8, 3, 0));
        }
        for (int i = 0; i < 4; i++) {
            // The boxes are empty, so each DOWN leaves a box at once. Four presses focus the
            // fifth.
            screen.keyPressed(DOWN);
        }
        // the fifth box, focused, at the bottom of the screen with the box above it
        assertBand(painted(screen), h - 2 * box, 2 * box, g -> {
            g.setColor(BLACK);
            g.fillRect(0, h - box, w, box);
            g.setColor(WHITE);
            g.drawLine(2, h - box + 1, 2, h - box + 1 + fh);
        });
        // Four UPs return focus to the first box, which is expected back at the top of the screen.
        for (int i = 0; i < 4; i++) {
            screen.keyPressed(UP);
        }
        assertBand(painted(screen), 0, 2 * box, g -> {
            g.setColor(BLACK);
            g.fillRect(0, 0, w, box);
            g.setColor(WHITE);
            g.drawLine(2, 1, 2, 1 + fh);
        });
    }

    @Test
    public void oneLineTextScrollsToKeepTheCaretInItsBox() {
        ElementRenderer screen = new ElementRenderer();
        int w = screen.getWidth();
        TextItem text = new TextItem("", 16, 1, 0);
        screen.add(new LabelElement("Name"));
        screen.add(text);
        screen.add(new LabelElement("Moment"));
        StringBuilder typed = new StringBuilder();
        // Types until the text is twice the screen width, so it cannot fit in one line.
        while (fm.stringWidth(typed.toString()) < 2 * w) {
            screen.keyPressed('m');
            typed.append('m');
        }
        String s = typed.toString();
        // The last pixel column inside the right margin of 2. The text is expected to end here
        // with the cursor on it, so its start lies far left of the screen.
        int end = w - 2 - 1;
        assertBand(painted(screen), 16, 16, g -> {
            g.setColor(BLACK);
            g.fillRect(0, 16, w, 16);
            g.setColor(WHITE);
            g.drawString(s, end - fm.stringWidth(s), 17, Graphics.TOP | Graphics.LEFT);
            g.drawLine(end, 17, end, 17 + fh);
        });
    }

    private static String[] wrapped(TextItem t, String text) {
        t.setText(text);
        String[] lines = new String[t.getLineCount()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = t.getLine(i);
        }
        return lines;
    }

    private static void assertCaret(TextItem t, int caret, int line, int column) {
        // moveCaret takes an offset, so moving by the difference places the caret at the absolute
        // index caret.
        t.moveCaret(caret - t.getCaret());
        assertEquals("line at " + caret, line, t.getLineIndex());
        assertEquals("column at " + caret, column, t.getColumn());
    }

    @Test
    public void wrapsAtTheLastSpaceBeforeTheEdgeInsideLongWordsAndAtNewlines() {
        TextItem t = new TextItem("", 8, 3, 0);
        // The box's inner width fits exactly "aaa bbb"; the extra 4 is the left and right margins.
        t.width = fm.stringWidth("aaa bbb") + 4;
        assertArrayEquals(new String[] {"aaa bbb", "ccc"}, wrapped(t, "aaa bbb ccc"));
        assertCaret(t, 8, 1, 0);
        assertCaret(t, 7, 0, 7);
        // No space fits, so the word itself breaks after six a's.
        assertArrayEquals(new String[] {"aaaaaa", "aaaa"}, wrapped(t, "aaaaaaaaaa"));
        assertCaret(t, 6, 1, 0);
        assertArrayEquals(new String[] {"aaa", "", "bb"}, wrapped(t, "aaa\n\nbb"));
        assertCaret(t, 3, 0, 3);
        assertCaret(t, 4, 1, 0);
    }

    @Test
    public void rightAlignedLinesEndAtTheRightMarginAndWordsBreakAtNonWordCharacters() {
        ElementRenderer screen = new ElementRenderer();
        int w = screen.getWidth();
        // Constructed with the caret at the end, so the cursor belongs on the "cdef" line.
        TextItem text = new TextItem("ab\ncdef", 8, 2, 0);
        text.align = 3;
        screen.add(text);
        assertBand(painted(screen), 0, 2 * fh + 2, g -> {
            g.setColor(BLACK);
            g.fillRect(0, 0, w, 2 * fh + 2);
            g.setColor(WHITE);
            g.drawString("ab", w - 2 - fm.stringWidth("ab"), 1, Graphics.TOP | Graphics.LEFT);
            // with words not broken (Settings) ElementRenderer puts the cursor where the caret's line starts
            int x = w - 2 - fm.stringWidth("cdef");
            g.drawString("cdef", x, 1 + fh, Graphics.TOP | Graphics.LEFT);
            g.drawLine(x, 1 + fh, x, 1 + 2 * fh);
        });
        Settings s = Settings.getInstance();
        // findBreak is expected to return the index of the last space or hyphen before the limit,
        // or -1 when there is none (limit 1 in "ab cd") or only letters and digits precede it
        // ("ab9d").
        assertEquals(2, s.findBreak("ab cd", 4));
        assertEquals(2, s.findBreak("ab-cd", 9));
        assertEquals(-1, s.findBreak("ab cd", 1));
        assertEquals(-1, s.findBreak("ab9d", 3));
        // Tab, newline and carriage return each become a single space.
        assertEquals("a b c ", s.normalize("a\tb\nc\r"));
    }

    @Test
    public void rightToLeftNodesSwapLeftAndRightMargins() {
        ElementRenderer screen = new ElementRenderer();
        int w = screen.getWidth();
        // Margins 6 on one side and 10 on the other, so a swap shows. The ltr label starts at 6
        // while the rtl one ends at w - 6.
        Theme theme = new Theme(fm, new int[] {1, 6, 1, 10}, new int[] {1, 1, 1, 1}, WHITE, BLACK);
        LabelElement ltr = new LabelElement("Abc");
        LabelElement rtl = new LabelElement("Abc");
        CityList list = list("Agra");
        list.refresh(0);
        ltr.theme = rtl.theme = list.theme = theme;
        rtl.rtl = list.rtl = true;
        screen.add(ltr);
        screen.add(rtl);
        screen.add(list);
        javax.microedition.lcdui.Image shot = painted(screen);
        assertText(shot, "Abc", 6, 1, BLACK, WHITE);
        assertText(shot, "Abc", w - 6 - fm.stringWidth("Abc"), 16 + 1, BLACK, WHITE);
        int[] row = new int[w];
        // the focused list framed, its selected row between the mirrored margins
        java.util.Arrays.fill(row, 10, w - 6, 0xFF000000);
        java.util.Arrays.fill(row, 0, 10, 0xFFFFFFFF);
        java.util.Arrays.fill(row, w - 6, w, 0xFFFFFFFF);
        // Outermost columns are the frame drawn around the focused list.
        row[0] = row[w - 1] = 0xFF000000;
        assertArrayEquals(row, rgb(shot, 0, list.getY() + 1, w, 1));
    }
}
