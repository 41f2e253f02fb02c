/*
 * Drives the MIDlet through MicroEmulator the way a person would: each helper sets text fields on
 * the event thread first and then issues a command, and the test then reads the current screen,
 * the saved-place record store or the chart panel. The record store lasts for the whole run, so
 * most tests begin with the Defaults command to get the five DEFAULTS records back in order.
 * Charts are compared as the deepToString of an AstroCalc score table, built either from the panel
 * or from a record text. Both are built on the event thread because AstroCalc keeps static state.
 */
package DraroBex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.function.Supplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program's jobs, driven through the MIDlet's screens and commands in MicroEmulator. Each
 * test sets up the saved places it needs; the record stores live as long as the test run.
 */
public class ProgramTest {
    /**
     * A fixed moment in the day/month/year hour:minute form that parseMoment reads, so that two
     * charts built from it can be compared.
     */
    private static final String NOON = "1/1/2000 12:00";
    /**
     * Record texts as searchByPrefix("") returns them, in store order:
     * name?latitude?longitude?zone, with coordinates in degrees.minutes.
     */
    private static final String[] DEFAULTS = {"NEW DEHI?28.38N?77.12E?+5.30", "BOMBAY?18.58N?72.50E?+5.30",
        "Abu Dhabi?24.28N?54.22E?+4.0", "Dubai?25.18N?55.18E?+4.0", "CALIFORNIA?35.68N?117.58W?-8.00"};
    /**
     * The MIDlet started once for the whole run.
     */
    private static ChartMIDlet m;

    @BeforeClass
    public static void startEmulator() {
        m = Emulator.start();
    }

    /** Lets the paints the last command queued run before other classes build charts off the event thread. */
    @AfterClass
    public static void flushPaints() {
        Emulator.run(() -> { });
    }

    /** The program's start again, its screens made anew as on the first start. */
    private static void restart() {
        // Clears the screens and resets savedId to 1 before startApp, so startApp builds them
        // again and shows record one as on a first launch.
        Emulator.run(() -> {
            m.main = null;
            m.list = null;
            m.panel = null;
            m.savedId = 1;
            m.startApp();
        });
    }

    private static void search(String prefix, String moment) {
        Emulator.run(() -> {
            // Both fields are set in one event-thread job before the command, so the search reads
            // the new values.
            m.prefix.setText(prefix);
            m.moment.setText(moment);
        });
        Emulator.command(m.search);
    }

    /** Fills the place form from the selected place, changes it and saves it. */
    private static void save(String name, String latitude) {
        // The edit command fills the form from the selected place. Only the name and latitude
        // change, so longitude and zone stay as they were, as the expected records below show.
        Emulator.command(m.edit);
        Emulator.run(() -> {
            m.name.setText(name);
            m.latitude.setText(latitude);
        });
        Emulator.command(m.save);
    }

    /** What s gives on the event thread, once what is queued there has run. */
    @SuppressWarnings("unchecked")
    private static <T> T on(Supplier<T> s) {
        Object[] r = new Object[1];
        // The array carries the result out of the lambda, which runs on the event thread.
        Emulator.run(() -> r[0] = s.get());
        return (T) r[0];
    }

    private static Displayable current() {
        return on(() -> Display.getDisplay(m).getCurrent());
    }

    private static String message() {
        return on(() -> m.panel.getMessage());
    }

    private static String shown() {
        return on(() -> ((Place) m.list.getSelected()).getName());
    }

    /*
     * The score table of a chart, a text that differs from place to place; built on the event
     * thread, as AstroCalc keeps static state.
     */
    private static String chart(ChartPanel panel) {
        return on(() -> Arrays.deepToString(panel.getChart().buildScoreTable().getRows()));
    }

    private static String chart(String record, String moment) {
        // Splits the record on "?" and parses latitude, longitude and zone with the same parsers
        // the panel uses, so the table matches chart(panel) for the same place.
        String[] f = Place.splitString(record, "?");
        return on(() -> Arrays.deepToString(new AstroCalc(Place.parseCoordinate(f[1]), Place.parseCoordinate(f[2]),
                ChartPanel.parseZone(f[3]), ChartPanel.parseMoment(moment)).buildScoreTable().getRows()));
    }

    @Test
    public void startShowsTheFirstSavedPlaceNow() {
        Emulator.command(m.defaults);
        // The Defaults command runs first, so the restarted program shows NEW DEHI from record
        // one.
        restart();
        assertSame(m.main, current());
        assertEquals("NEW DEHI", shown());
        assertEquals(1, m.savedId);
        // The start fills the moment field with the current time; two minutes of slack allows for
        // a slow run.
        long at = ChartPanel.parseMoment(m.moment.getText()).getTime();
        assertTrue(Math.abs(at - System.currentTimeMillis()) < 120000);
        assertNull(message());
        // The panel's chart must equal one built from the first default record at the moment
        // shown.
        assertEquals(chart(DEFAULTS[0], m.moment.getText()), chart(m.panel));
        Emulator.paint();
    }

    @Test
    public void searchListsSavedPlacesFirstAndTheSelectionReachesThePanel() {
        Emulator.command(m.defaults);
        search("cal", NOON);
        assertEquals("CALIFORNIA", shown());
        assertEquals("CALCUTTA", ((Place) m.list.getValues().get(1)).getName());
        assertEquals(chart(DEFAULTS[4], NOON), chart(m.panel));
        // Presses DOWN or UP, depending on whether focus is above or below the list, until the
        // list has focus (at most 20 presses). One more DOWN then selects the second entry.
        int down = m.main.getKeyCode(Canvas.DOWN), up = m.main.getKeyCode(Canvas.UP);
        for (int i = 0; i < 20 && m.main.getFocused() != m.list; i++) {
            Emulator.key(m.main.getFocused().getY() < m.list.getY() ? down : up);
        }
        Emulator.key(down);
        assertEquals("CALCUTTA", shown());
        // Changing the selection rebuilds the panel for CALCUTTA, a built-in place whose record
        // text is written out here.
        assertEquals(chart("CALCUTTA?22.34N?88.24E?+5.30", NOON), chart(m.panel));
        Emulator.paint();

        // With no match, the list is empty and the panel shows "No place found".
        search("QQ", NOON);
        assertEquals(0, m.list.getValues().size());
        assertEquals("No place found", message());
        Emulator.paint();
    }

    @Test
    public void saveAddsAPlaceOfANewName() {
        Emulator.command(m.defaults);
        search("BOMBAY", NOON);
        // A name not yet saved is appended as a sixth record and becomes the selection.
        save("NEW PLACE", "10.00N");
        assertSame(m.main, current());
        String[] added = Arrays.copyOf(DEFAULTS, 6);
        added[5] = "NEW PLACE?10.00N?72.50E?+5.30";
        assertArrayEquals(added, Place.searchByPrefix(""));
        assertEquals("NEW PLACE", shown());
    }

    @Test
    public void saveUpdatesTheSavedPlaceOfThatName() {
        Emulator.command(m.defaults);
        search("BOMBAY", NOON);
        // Saving an existing name rewrites that record in its place, here the second one.
        save("BOMBAY", "19.00N");
        String[] updated = DEFAULTS.clone();
        updated[1] = "BOMBAY?19.00N?72.50E?+5.30";
        assertArrayEquals(updated, Place.searchByPrefix(""));
    }

    @Test
    public void saveOfTheNameOfRecordOneAddsANewRecord() {
        Emulator.command(m.defaults);
        search("NEW DEHI", NOON);
        // NEW DEHI is record one, and saving under its name appends a sixth record instead of
        // rewriting record one.
        save("NEW DEHI", "28.00N");
        String[] added = Arrays.copyOf(DEFAULTS, 6);
        added[5] = "NEW DEHI?28.00N?77.12E?+5.30";
        assertArrayEquals(added, Place.searchByPrefix(""));
    }

    @Test
    public void deleteRemovesTheSelectedSavedPlace() {
        Emulator.command(m.defaults);
        search("DUBAI", NOON);
        // Only the Dubai record goes; the other four keep their order, and the list, searched for
        // "DUBAI", ends up empty.
        Emulator.command(m.delete);
        assertArrayEquals(new String[] {DEFAULTS[0], DEFAULTS[1], DEFAULTS[2], DEFAULTS[4]}, Place.searchByPrefix(""));
        assertEquals(0, m.list.getValues().size());
    }

    @Test
    public void deleteAllEmptiesTheStore() {
        Emulator.command(m.defaults);
        search("BOMBAY", NOON);
        // deleteAll empties both the store and the shown list.
        Emulator.command(m.deleteAll);
        assertEquals(0, Place.searchByPrefix("").length);
        assertEquals(0, m.list.getValues().size());
    }

    @Test
    public void defaultsGiveTheFivePlacesAgainFromRecordOne() {
        Emulator.command(m.deleteAll);
        // finds no saved place; the store must not stay open, or Defaults cannot drop it
        Emulator.command(m.next);
        Emulator.command(m.defaults);
        assertArrayEquals(DEFAULTS, Place.searchByPrefix(""));
        // Mode 0 with an empty name returns record one's fields; entry 4 is "1" here.
        assertEquals("1", Place.manageRecord("", 0, null)[4]);
        // neither deleting all nor deleting a name not saved leaves the store open for Defaults
        Emulator.run(() -> {
            // Runs mode 3 (delete all) and then mode 1 on a name not saved. Each is followed by
            // initLatLonStore(true), which must still restore the defaults.
            Place.manageRecord("", 3, null);
            Place.initLatLonStore(true);
            Place.manageRecord("BOMBAY", 2, "BOMBAY?19.00N?72.50E?+5.30".getBytes());
            Place.manageRecord("CALCUTTA", 1, null);
            Place.initLatLonStore(true);
        });
        assertArrayEquals(DEFAULTS, Place.searchByPrefix(""));
        assertEquals("1", Place.manageRecord("", 0, null)[4]);
    }

    @Test
    public void nextAndPreviousSavedWrapAroundAndShowTheRecordFound() {
        Emulator.command(m.defaults);
        search("NEW DEHI", NOON);
        save("NEW DEHI", "28.00N");
        // Starting from record one, previous wraps to the last record (6), next wraps back to 1,
        // and another next reaches record 2, BOMBAY.
        Emulator.run(() -> m.savedId = 1);
        Emulator.command(m.previous);
        assertEquals(6, m.savedId);
        assertEquals(chart("NEW DEHI?28.00N?77.12E?+5.30", NOON), chart(m.panel));
        Emulator.command(m.next);
        assertEquals(1, m.savedId);
        assertEquals(chart(DEFAULTS[0], NOON), chart(m.panel));
        Emulator.command(m.next);
        assertEquals("BOMBAY", shown());
    }

    @Test
    public void homeWritesTheSelectedPlaceOverRecordOneThatTheStartShows() {
        Emulator.command(m.defaults);
        search("CALC", NOON);
        // Home writes the selected CALCUTTA over record one, which the restart then shows.
        Emulator.command(m.home);
        assertArrayEquals(new String[] {"CALCUTTA", "22.34N", "88.24E", "+5.30", "1", "5"},
                Place.manageRecord("", 0, null));
        restart();
        assertEquals("CALCUTTA", shown());
    }

    @Test
    public void myPlaceSwitchesAndTheRegistrationScreenShowsIt() {
        Emulator.command(m.registration);
        assertSame(m.register, current());
        // Each myPlace flips the default flag, and the label shows the new state. Two rounds leave
        // the flag as it was.
        for (int i = 0; i < 2; i++) {
            boolean before = Place.isMyPlaceDefault();
            Emulator.command(m.myPlace);
            assertNotEquals(before, Place.isMyPlaceDefault());
            assertEquals(before ? "My place: own" : "My place: default", m.placeKind.getLabel());
        }
        Emulator.command(m.back);
    }

    @Test
    public void aWrongOrEmptyKeyIsRefused() {
        Emulator.command(m.registration);
        // Both a wrong key and an empty key give "Key refused" and leave the program unregistered.
        for (String key : new String[] {"wrong", ""}) {
            Emulator.run(() -> m.key.setText(key));
            Emulator.command(m.activate);
            assertEquals("Key refused", m.message.getLabel());
            assertFalse(Place.isRegistered());
            assertEquals("Not registered", m.registered.getLabel());
        }
        Emulator.command(m.back);
    }

    @Test
    public void anUnreadableZoneOrMomentGivesAMessage() {
        Emulator.command(m.defaults);
        search("AIJAL", NOON);
        // A search for AIJAL produces a panel message that begins "Cannot read AIJAL". A moment
        // with no time fails to parse, and the message ends with the moment text.
        assertTrue(message().startsWith("Cannot read AIJAL"));
        Emulator.paint();
        search("BOMBAY", "1/1/2000");
        assertTrue(message().endsWith("at 1/1/2000"));
        Emulator.paint();
        // a place saved with no zone
        Emulator.command(m.edit);
        // The saved place then has an empty zone, which the panel reports as unreadable.
        Emulator.run(() -> m.zone.setText(""));
        Emulator.command(m.save);
        assertTrue(message().startsWith("Cannot read BOMBAY"));
    }

    @Test
    public void columnAndTableCommandsStepTheGridAndTheTenTables() {
        Emulator.command(m.defaults);
        search("BOMBAY", NOON);
        ChartPanel panel = m.panel;
        // Each column command adds one, and the twelfth wraps back to 0.
        for (int i = 1; i <= 12; i++) {
            Emulator.command(m.column);
            assertEquals(i % 12, panel.column);
            Emulator.paint();
        }
        String counts = null;
        for (int i = 0; i <= 20; i++) {
            Emulator.command(m.table);
            // Table commands step the view through 0..9 and then -1, which is 11 states, so 21
            // commands pass view 5 twice. The table shown at view 5 must be the same both times.
            assertEquals(i % 11 == 10 ? -1 : i % 11, panel.view);
            Emulator.paint();
            if (panel.view == 5) {
                String shown = on(() -> Arrays.deepToString(panel.getTable().getRows()));
                assertTrue(counts == null || counts.equals(shown));
                counts = shown;
            }
        }
        assertNotNull(counts);
    }

    @Test
    public void zoneIsHoursAndMinutes() {
        // The digits after the dot are minutes, and the sign covers them too: -3.30 = -3.5. Text
        // with no dot, with nothing around the dot, or with non-digit hours throws a
        // RuntimeException.
        assertEquals(5.5, ChartPanel.parseZone("+5.30"), 1e-9);
        assertEquals(-8.0, ChartPanel.parseZone("-8.00"), 1e-9);
        assertEquals(-3.5, ChartPanel.parseZone("-3.30"), 1e-9);
        assertEquals(4.0, ChartPanel.parseZone("+4.0"), 1e-9);
        for (String bad : new String[] {".", "+5", "", "x.30"}) {
            try {
                ChartPanel.parseZone(bad);
                throw new AssertionError(bad);
            } catch (RuntimeException expected) {
            }
        }
    }

    @Test
    public void momentIsDayMonthYearHourMinute() {
        Calendar c = Calendar.getInstance();
        // Surrounding spaces are ignored and seconds are 0. Dates with no time, no year, a
        // non-digit day, an hour without minutes, or empty text all throw.
        c.setTime(ChartPanel.parseMoment(" 17/8/2024 9:05 "));
        assertArrayEquals(new int[] {17, Calendar.AUGUST, 2024, 9, 5, 0}, new int[] {c.get(Calendar.DAY_OF_MONTH),
            c.get(Calendar.MONTH), c.get(Calendar.YEAR), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)});
        for (String bad : new String[] {"1/1/2000", "1/1 12:00", "a/1/2000 12:00", "1/1/2000 12", ""}) {
            try {
                ChartPanel.parseMoment(bad);
                throw new AssertionError(bad);
            } catch (RuntimeException expected) {
            }
        }
    }
}
