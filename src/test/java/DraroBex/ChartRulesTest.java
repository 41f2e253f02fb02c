/*
 * Checks the pure rules the chart is built on: angle wrapping, interpolation and range tests, an
 * arctangent measured against Math.atan, coordinate, split and degree text handling, a day-count
 * round trip, the divisions of a longitude, and the aligned moment between two times. Each test
 * calls static methods of Place or MathUtil directly, and the calendar values come from
 * ChartJobsTest's helpers.
 */
package DraroBex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

import unnamed.MathUtil;

/** The rules the chart rests on. */
public class ChartRulesTest {
    @Test
    public void anglesWrapIntoOneTurn() {
        // normalizeAngle maps into [0, 360): -30 + 360 = 330, -390 + 720 = 330, 725 - 720 = 5, and
        // 360 itself becomes 0, not 360.
        assertEquals(330, Place.normalizeAngle(-30), 1e-9);
        assertEquals(330, Place.normalizeAngle(-390), 1e-9);
        assertEquals(0, Place.normalizeAngle(360), 1e-9);
        assertEquals(5, Place.normalizeAngle(725), 1e-9);
        // The shorter arc from 350 to 20 is +30 across zero, and the asserts fit one third of that
        // arc per unit of the last argument: 350 + 30 * 2 / 3 = 370, wrapped to 10; for the 10 to
        // 100 case, 10 + 90 / 3 = 40.
        assertEquals(10, Place.interpolateAngle(350, 20, 2), 1e-9);
        assertEquals(0, Place.interpolateAngle(350, 20, 1), 1e-9);
        assertEquals(40, Place.interpolateAngle(10, 100, 1), 1e-9);
        // A range whose end is below its start wraps through zero, so 345..10 holds 350 and 5 but
        // not 20; a negative start of -15 acts like 345.
        assertTrue(Place.isAngleBetween(350, 345, 10));
        assertTrue(Place.isAngleBetween(5, 345, 10));
        assertFalse(Place.isAngleBetween(20, 345, 10));
        assertTrue(Place.isAngleBetween(350, -15, 15));
        assertTrue(Place.isAngleBetween(85, 58, 94));
        assertFalse(Place.isAngleBetween(100, 58, 94));
    }

    @Test
    public void arctangentOverTheWholeRange() {
        // worst keeps the largest absolute difference. The coarse sweep of ±10^4 in 0.37 steps
        // covers large arguments, and the fine sweep of ±3 in 0.001 steps covers the range where
        // the curve bends most.
        double worst = 0;
        for (double x = -1e4; x <= 1e4; x += 0.37) {
            worst = Math.max(worst, Math.abs(MathUtil.atan(x) - Math.atan(x)));
        }
        for (double x = -3; x <= 3; x += 0.001) {
            worst = Math.max(worst, Math.abs(MathUtil.atan(x) - Math.atan(x)));
        }
        assertTrue("worst error " + worst, worst < 1e-12);
        // The infinities must give exactly ±π/2, and NaN must stay NaN.
        assertEquals(Math.PI / 2, MathUtil.atan(Double.POSITIVE_INFINITY), 1e-15);
        assertEquals(-Math.PI / 2, MathUtil.atan(Double.NEGATIVE_INFINITY), 1e-15);
        assertTrue(Double.isNaN(MathUtil.atan(Double.NaN)));
    }

    @Test
    public void textsAndCoordinates() {
        // The digits after the dot are minutes, not decimals: "8.30N" = 8 + 30/60 = 8.5 and
        // "77.12E" = 77.2. S and W make the value negative.
        assertEquals(8.5, Place.parseCoordinate("8.30N"), 1e-9);
        assertEquals(-(33 + 52 / 60.0), Place.parseCoordinate("33.52S"), 1e-9);
        assertEquals(-(117 + 58 / 60.0), Place.parseCoordinate("117.58W"), 1e-9);
        assertEquals(77.2, Place.parseCoordinate("77.12E"), 1e-9);
        // One trailing separator gives no empty last part, but two separators in a row give an
        // empty part between them. Text without a separator comes back whole, and null gives null.
        assertArrayEquals(new String[] {"a", "b"}, Place.splitString("a?b?", "?"));
        assertArrayEquals(new String[] {"a", "", "b"}, Place.splitString("a??b", "?"));
        assertArrayEquals(new String[] {"ab"}, Place.splitString("ab", "?"));
        assertNull(Place.splitString(null, "?"));
        // Output is degrees:minutes:seconds without zero padding, after the value is wrapped to
        // one turn: 370.25 becomes 10.25, which is 10:15:0.
        assertEquals("8:30:0", Place.formatDms(8.5));
        assertEquals("10:15:0", Place.formatDms(370.25));
        assertEquals("0:45:0", Place.formatDms(0.75));
        // Each date goes to a day count at noon and back to an unpadded d/m/yyyy text. The cases
        // cross a year end and include a leap day.
        for (int[] d : new int[][] {{31, 12, 2024}, {1, 1, 2025}, {31, 12, 2023}, {29, 2, 2024}}) {
            String date = d[0] + "/" + d[1] + "/" + d[2];
            assertEquals(date, Place.daysToDate(Place.getDayCount(ChartJobsTest.calendar(d[2], d[1], d[0], 12, 0))));
        }
    }

    @Test
    public void divisionsOfALongitude() {
        // 15.5 degrees into the 2nd sign: second half, third of the 6th, 7th part 11, ninth 2,
        // tenth 3, twelfth 8, sixteenth 1, value 5 of an even sign
        assertArrayEquals(new int[] {2, 1, 6, 11, 2, 3, 8, 1, 5}, Place.getDivisionSigns(45.5));
        // The two ends of the circle, 0 and 359.9, fix the first and last entry of every division.
        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1, 1, 1, 3}, Place.getDivisionSigns(0));
        assertArrayEquals(new int[] {12, 1, 8, 12, 12, 5, 11, 12, 3}, Place.getDivisionSigns(359.9));
    }

    @Test
    public void alignedMomentIsThreeFifthsIntoTheDay() {
        Calendar rise = ChartJobsTest.calendar(2024, 8, 17, 6, 0);
        Calendar set = ChartJobsTest.calendar(2024, 8, 17, 18, 0);
        // Sunrise at 6:00 and sunset at 18:00 span 12 hours; three fifths of that is 7 h 12 min,
        // which gives 13:12.
        assertEquals(ChartJobsTest.at(2024, 8, 17, 13, 12), Place.alignSeconds(rise, set).getTime());
    }
}
