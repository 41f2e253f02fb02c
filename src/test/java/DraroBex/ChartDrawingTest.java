package DraroBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.FontMetrics;
import unnamed.Image;

/** The chart drawn by AstroCalc.drawChart through the drawing layer. */
public class ChartDrawingTest {
    private static final int WHITE = 0xFFFFFFFF, BLACK = 0xFF000000;

    @BeforeClass
    public static void startEmulator() {
        Emulator.start();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Asserts that s appears at x, y of px as lcdui draws it top left anchored; its first row may touch a grid line. */
    private static void assertText(String s, int[] px, int stride, int x, int y) {
        Font font = Font.getDefaultFont();
        int w = font.stringWidth(s), h = font.getHeight();
        javax.microedition.lcdui.Image ref = javax.microedition.lcdui.Image.createImage(w, h);
        ref.getGraphics().drawString(s, 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] rp = new int[w * h];
        ref.getRGB(rp, 0, w, 0, 0, w, h);
        int ink = 0;
        for (int r = 1; r < h; r++) {
            for (int c = 0; c < w; c++) {
                assertEquals(s + " at " + x + "," + y, rp[c + r * w], px[x + c + (y + r) * stride]);
                ink += rp[c + r * w] != WHITE ? 1 : 0;
            }
        }
        assertTrue(ink > 0);
    }

    @Test
    public void drawsTheGridTheClearedCentreAndEachHousesCodesInItsCell() throws Exception {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.clear();
        cal.set(1990, Calendar.MAY, 17, 10, 30);
        AstroCalc calc = new AstroCalc(28.6, 77.2, 5.5, cal.getTime());
        int[][] table = (int[][]) field(calc, "table");
        String[] codes = (String[]) field(calc, "bodyCodes");

        // the grid is drawn 2 pixels smaller than the image: cells of 80, codes 40 apart and rows 27 apart
        int size = 322, cell = 80, stride = size;
        // top left corners of houses 1..12, clockwise from the second top cell, house 12 top left
        int[][] corners = {null, {80, 0}, {160, 0}, {240, 0}, {240, 80}, {240, 160}, {240, 240},
            {160, 240}, {80, 240}, {0, 240}, {0, 160}, {0, 80}, {0, 0}};
        for (int column = 0; column < 12; column++) {
            Image chart = calc.drawChart(size, size, column, "", FontMetrics.getDefault(), "a?b?c?d");
            assertEquals(size, chart.getWidth());
            assertEquals(size, chart.getHeight());
            int[] px = chart.getPixels();

            for (int k = 0; k <= 320; k += 80) {
                assertEquals(BLACK, px[k + 70 * stride]);
                assertEquals(BLACK, px[k + 250 * stride]);
                assertEquals(BLACK, px[70 + k * stride]);
                assertEquals(BLACK, px[250 + k * stride]);
            }
            // the centre block is cleared of the middle lines; its texts start at x 82
            for (int k = 81; k < 240; k++) {
                assertEquals(WHITE, px[160 + k * stride]);
            }
            for (int k = 130; k < 240; k++) {
                assertEquals(WHITE, px[k + 160 * stride]);
            }

            for (int house = 1; house <= 12; house++) {
                int x = corners[house][0], y = corners[house][1], n = 0;
                for (int body = 0; body < 11; body++) {
                    if (table[body][column] == house) {
                        assertText(codes[body], px, stride, x + 2 + n % 2 * 40, y + n / 2 * 27);
                        n++;
                    }
                }
                for (int i = 1; n == 0 && i < cell; i++) {
                    for (int j = 1; j < cell; j++) {
                        assertEquals(WHITE, px[x + i + (y + j) * stride]);
                    }
                }
            }
        }
    }
}
