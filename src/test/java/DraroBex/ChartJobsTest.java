/*
 * Checks the chart engine through AstroCalc and Place. It builds a chart for fixed moments and
 * compares its tables with fixed texts and numbers, and also with each other: start and end
 * columns, totals, and cusps between bounds. Helper methods build calendars, turn "d:m:s" texts
 * into degrees and parse "day - hour:minute" cells, so the checks on times can probe one minute on
 * either side.
 */
package DraroBex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import unnamed.TableModel;

/**
 * The jobs of the chart engine, through AstroCalc and Place as the program joins them: New Delhi
 * (28.38N 77.12E +5.30) at 1/1/2000 12:00, and the calendar dates at 8.5N 76.95E +5.30. The
 * strings are compared as the data they are, in the sources' own escapes.
 */
public class ChartJobsTest {
    /**
     * The zone offset in hours, passed to every sun, moon and day-element call.
     */
    private static final double ZONE = 5.5;
    private static final Date NOON = at(2000, 1, 1, 12, 0);

    /**
     * clear() zeroes the milliseconds and every other field, so equal arguments give equal Dates.
     * month - 1 is needed because Calendar months start at 0, and the default time zone is used.
     */
    static Calendar calendar(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, 0);
        return c;
    }

    static Date at(int year, int month, int day, int hour, int minute) {
        return calendar(year, month, day, hour, minute).getTime();
    }

    private static AstroCalc newDelhi() {
        return new AstroCalc(Place.parseCoordinate("28.38N"), Place.parseCoordinate("77.12E"), ZONE, NOON);
    }

    private static double sun(Calendar c) {
        return AstroCalc.sunLongitude(c, ZONE);
    }

    private static double moon(Calendar c) {
        return AstroCalc.moonPosition(c, ZONE)[0];
    }

    /**
     * The day elements at noon: the position info from the sun and moon longitudes, made into
     * display texts for NOON.
     */
    private static DisplayInfo dayElements() {
        Calendar c = calendar(2000, 1, 1, 12, 0);
        return Place.buildDisplayInfo(Place.getPositionInfo(sun(c), moon(c)), NOON);
    }

    /** Degrees of a Place.formatDms text, to the whole minute. */
    private static double degrees(Object dms) {
        // Only the first two fields count, so "16:17:37" gives 16 + 17/60, about 16.283; seconds
        // are dropped.
        String[] f = Place.splitString(dms.toString(), ":");
        return Integer.parseInt(f[0]) + Integer.parseInt(f[1]) / 60.0;
    }

    @Test
    public void chartForPlaceAndMoment() {
        AstroCalc chart = newDelhi();
        Object[] sunRow = chart.buildTimeTable(dayElements(), NOON).getRows()[0];
        assertEquals("7:18", sunRow[0]);
        assertEquals("17:30", sunRow[2]);
        Calendar noon = calendar(2000, 1, 1, 12, 0);
        // Both longitudes must match within 0.1 degree.
        assertEquals(256.3, sun(noon), 0.1);
        assertEquals(196.7, moon(noon), 0.1);
        // the score table shows them by sign: the sun 16 degrees into the 9th, the moon into the 7th
        Object[][] score = chart.buildScoreTable().getRows();
        assertEquals("v\u00c9x\u00c9\u00d6 16:17:37", score[1][1]);
        assertEquals("i\u00c9\u00d6\u00b1\u00c9\u00c9 16:42:29", score[2][1]);
        // local sidereal time 18:19, the noon sun near the 10th cusp, the ascendant a quarter ahead
        assertTrue(chart.buildInfoTable(NOON).getRows()[3][1].toString().startsWith("18:19:"));
        Object[][] houses = chart.buildHouseTable().getRows();
        double tenth = degrees(houses[9][2]);
        // The tenth cusp may be up to 10 degrees from the sun.
        assertEquals(sun(noon), tenth, 10);
        // The ascendant cusp minus the tenth, passed through Place.normalizeAngle, must lie
        // strictly between 60 and 120.
        double ahead = Place.normalizeAngle(degrees(houses[0][2]) - tenth);
        assertTrue("ascendant " + ahead + " after the 10th cusp", ahead > 60 && ahead < 120);
    }

    @Test
    public void tables() {
        AstroCalc chart = newDelhi();
        Object[][] planets = chart.buildPlanetTable().getRows();
        // Eleven rows; row 1's cell 1 is "9" followed by the lord of sign 9.
        assertEquals(11, planets.length);
        assertEquals("9" + Place.getSignLord(9), planets[1][1]);

        Object[][] aspects = chart.buildAspectTable().getRows();
        // The first nine aspect rows have all three cells filled, and row 9 is three nulls.
        for (int i = 0; i < 9; i++) {
            assertTrue(aspects[i][0] != null && aspects[i][1] != null && aspects[i][2] != null);
        }
        assertArrayEquals(new Object[3], aspects[9]);

        // the houses tile the circle: each ends where the next starts, the cusp between
        Object[][] houses = chart.buildHouseTable().getRows();
        for (int i = 0; i < 12; i++) {
            assertEquals(Integer.toString(i + 1), houses[i][0]);
            // (i + 1) % 12 wraps house 12 back to house 1, so the tiling is checked all round the
            // circle.
            assertEquals(houses[(i + 1) % 12][1], houses[i][3]);
            double start = degrees(houses[i][1]);
            assertTrue(Place.isAngleBetween(degrees(houses[i][2]), start, degrees(houses[i][3])));
        }

        // periods after the chart's day; the running one is the period of the summary table
        Object[][] periods = chart.buildDayTable().getRows();
        assertArrayEquals(new Object[] {"\u00ae\u00fa\u00c9-\u00b6\u00c9\u00d6", "29/12/2000", "0:11:27"}, periods[0]);
        assertArrayEquals(new Object[] {"\u00ae\u00fa\u00c9-\u00a8\u00c9\u00c6", "11/6/2004", "4:5:9"}, periods[3]);
        Object[][] summary = AstroCalc.buildSummaryTable(dayElements(), Place.getMansion(moon(calendar(2000, 1, 1, 12, 0))))
                .getRows();
        assertEquals("\u00ae\u00fa\u00c9-4:5:9", summary[4][1]);
        // Only leading rows whose first cell is non-null are counted.
        assertEquals(58, countRows(periods));

        // each count row ends with its total, the last row holds the column totals
        Object[][] counts = chart.buildCountTable().getRows();
        // Column 13 is included here, so row 7's last cell must also equal the sum of the row
        // totals.
        for (int col = 1; col <= 13; col++) {
            int column = 0;
            for (int row = 0; row < 7; row++) {
                column += Integer.parseInt(counts[row][col].toString());
            }
            assertEquals(Integer.toString(column), counts[7][col]);
        }
        for (int row = 0; row < 8; row++) {
            int total = 0;
            for (int col = 1; col <= 12; col++) {
                total += Integer.parseInt(counts[row][col].toString());
            }
            assertEquals(Integer.toString(total), counts[row][13]);
        }
        // A second build must give the same texts, so building the table again does not add to its
        // counts.
        assertEquals(Arrays.deepToString(counts), Arrays.deepToString(chart.buildCountTable().getRows()));

        Object[][] info = chart.buildInfoTable(NOON).getRows();
        assertEquals("7:18", info[0][1]);
        assertEquals("5:30", info[1][1]);
        assertEquals("1863079", info[4][1]);
        assertEquals("17-v\u00c9x\u00c9\u00d6 -1175", info[7][1]);

        TableModel positions = chart.buildPlanetPositions();
        // The summary field is read after buildPlanetPositions, which must have set it, and row
        // 5's cell 4 must equal it.
        assertEquals("4.5", chart.summary);
        assertEquals(chart.summary, positions.getRows()[5][4]);

        // The summary text has at least four parts separated by "?", and only the first is
        // compared.
        String[] text = Place.splitString(chart.buildSummary(), "?");
        assertTrue(text.length >= 4);
        assertEquals("\u00ba\u00b4\u00c9\u00c9\u00cai\u00c9,4", text[0]);
    }

    @Test
    public void beforeSunriseTheChartKeepsTheMomentAndTakesTheNightBegunTheEveningBefore() {
        Date early = at(2000, 1, 1, 3, 0);
        AstroCalc chart = new AstroCalc(8.5, 76.95, ZONE, early);
        // The constructor must leave the given Date as it was.
        assertEquals(at(2000, 1, 1, 3, 0), early);
        AstroCalc evening = new AstroCalc(8.5, 76.95, ZONE, at(1999, 12, 31, 23, 0));
        // the point taken in the weekday's part of the night
        assertEquals(evening.buildScoreTable().getRows()[10][1], chart.buildScoreTable().getRows()[10][1]);
    }

    private static int countRows(Object[][] rows) {
        int n = 0;
        while (n < rows.length && rows[n][0] != null) {
            n++;
        }
        return n;
    }

    /**
     * Maps a moment to the index of one day element, so all four can be probed the same way.
     */
    private interface Element {
        int at(Calendar c);
    }

    /** The moment of a "day - hour:minute" cell, on 31/12/1999 or in January 2000. */
    private static Calendar cell(Object text) {
        // "31 - 23:05" becomes "31:23:05". A day over 20 is taken as 31/12/1999 23:05, and a
        // smaller one as that day of January 2000.
        String[] f = Place.splitString(text.toString().replace(" - ", ":"), ":");
        int day = Integer.parseInt(f[0]);
        return calendar(day > 20 ? 1999 : 2000, day > 20 ? 12 : 1, day, Integer.parseInt(f[1]), Integer.parseInt(f[2]));
    }

    @Test
    public void timeTableGivesWhenEachDayElementStartsAndEnds() {
        Object[][] rows = newDelhi().buildTimeTable(dayElements(), NOON).getRows();
        // These are matched to time table rows 1 to 4. The first counts whole 40/3-degree arcs of
        // the moon's longitude: 200 degrees gives 200 * 3 / 40 = 15.
        Element[] elements = {
            c -> (int) (moon(c) * 3 / 40),
            c -> Place.getTithiIndex(c, ZONE),
            c -> Place.getTithiHalf(c, ZONE),
            c -> Place.getYogaIndex(c, ZONE),
        };
        for (int i = 0; i < 4; i++) {
            Element e = elements[i];
            int now = e.at(calendar(2000, 1, 1, 12, 0));
            Calendar start = cell(rows[i + 1][0]);
            Calendar end = cell(rows[i + 1][2]);
            // Each element's start and end bracket noon and keep noon's index. The index must
            // differ one minute before the start and one minute after the end, so both times are
            // exact to the minute.
            assertTrue(start.getTime().before(NOON) && end.getTime().after(NOON));
            assertEquals(now, e.at(start));
            assertEquals(now, e.at(end));
            assertNotEquals(now, e.at(Place.addSeconds(start, -60)));
            assertNotEquals(now, e.at(Place.addSeconds(end, 60)));
        }
    }

    @Test
    public void calendarFieldsOfTheDay() {
        // Each row holds the day, month and year, then the expected info row 7 text for noon at
        // 8.5N 76.95E.
        String[][] dates = {
            {"17", "8", "2024", "1-\u00cb\u00ba\u00c9\u00bd\u00fe -1200"},
            {"16", "8", "2024", "32-E\u00f2E\u00c7\u00f2 -1199"},
            {"14", "4", "2024", "1-\u00a8\u00c9\u00e4\u00b9\u00c9 -1199"},
            {"1", "1", "2000", "17-v\u00c9x\u00c9\u00d6 -1175"},
        };
        for (String[] d : dates) {
            Date noon = at(Integer.parseInt(d[2]), Integer.parseInt(d[1]), Integer.parseInt(d[0]), 12, 0);
            AstroCalc chart = new AstroCalc(8.5, 76.95, ZONE, noon);
            // The failure message names the date.
            assertEquals(d[0] + "/" + d[1] + "/" + d[2], d[3], chart.buildInfoTable(noon).getRows()[7][1]);
        }
        // before sunrise on the first day of a month it is still the day before
        Date early = at(2024, 8, 17, 3, 0);
        // At 3:00 on 17/8/2024 the text must be that of 16/8/2024.
        assertEquals(dates[1][3], new AstroCalc(8.5, 76.95, ZONE, early).buildInfoTable(early).getRows()[7][1]);
    }

    @Test
    public void dayElementsForDisplay() {
        Calendar noon = calendar(2000, 1, 1, 12, 0);
        // The nakshatra 14, pada 4, tithi 25 and yoga 6 at noon, with each index also checked
        // against Place's own function for that moment.
        PositionInfo p = Place.getPositionInfo(sun(noon), moon(noon));
        assertEquals(14, p.nakshatra);
        assertEquals(4, p.pada);
        assertEquals(Place.getTithiIndex(noon, ZONE), p.tithi);
        assertEquals(25, p.tithi);
        assertEquals(Place.getTithiHalf(noon, ZONE), p.tithiHalf);
        assertEquals(Place.getYogaIndex(noon, ZONE), p.yoga);
        assertEquals(6, p.yoga);

        DisplayInfo d = Place.buildDisplayInfo(p, NOON);
        assertEquals("x\u00c9I\u00c9j\u00c9", d.nakshatraLabel);
        assertEquals("\u00ba\u00b4\u00c9\u00c9\u00cai\u00c9", d.nakshatra);
        assertEquals("4", d.pada);
        assertEquals("BE\u00f2\u00c9n\u00f9\u00ca\u00b6\u00c9,E\u00de\u00f2\u00b9h\u00c9{\u00c9I\u00c9", d.tithi);
        assertEquals("\u00b6\u00c9\u00e4\u00e4\u00ae", d.karana);
        assertEquals("\u00ba\u00c9\u00d6E\u00f2\u00ae\u00c2\u00fa\u00a8\u00a8\u00c9\u00aa\u00c9\u00c9\u00e4M\u00c9", d.yoga);
        assertEquals("\u00b6\u00c9\u00cax\u00c9\u00b4\u00c9\u00c9\u00ae", d.weekday);
        // The four part texts are compared as one array, so a failure shows all of them together.
        assertArrayEquals(new String[] {"46", "3", "6", "59"},
                new String[] {d.nakshatraPart, d.tithiPart, d.karanaPart, d.yogaPart});
    }
}
