package DraroBex;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;

import unnamed.Canvas;
import unnamed.FontMetrics;
import unnamed.Image;
import unnamed.Node;
import unnamed.TableModel;

/**
 * Shows the chart of the selected place at the entered moment: the drawn grid for one of the
 * twelve columns, or one of the ten tables, each built once per chart. A place or a moment that
 * cannot be read gives a message instead.
 */
public class ChartPanel extends Node {
    static final int TABLES = 10;

    private final FontMetrics font = new FontMetrics(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    private Object place;
    private String moment = "";
    private boolean stale = true;
    private String message;
    private AstroCalc chart;
    private Date date;
    private DisplayInfo info;
    private double moon;
    private TableModel[] tables;
    private Image image;
    /* The column of house numbers the grid shows, 0..11. */
    int column;
    /* -1 the drawn grid, else the table shown. */
    int view = -1;

    public ChartPanel(CityLookup lookup) {
        place = lookup.getSelection();
    }

    /** Shows the chart of place, or a message when it is null. */
    public void show(Object place) {
        this.place = place;
        stale = true;
    }

    /** The moment as "d/m/yyyy h:m". */
    void setMoment(String moment) {
        this.moment = moment;
        stale = true;
    }

    void nextColumn() {
        column = (column + 1) % 12;
        view = -1;
        image = null;
    }

    void nextView() {
        view = view == TABLES - 1 ? -1 : view + 1;
    }

    /** The chart shown, or null with the message that says why there is none. */
    AstroCalc getChart() {
        if (stale) {
            stale = false;
            chart = null;
            image = null;
            tables = new TableModel[TABLES];
            message = place == null ? "No place found" : null;
            if (place != null) {
                Place p = (Place) place;
                try {
                    double lat = Place.parseCoordinate(p.getLatitude());
                    double lon = Place.parseCoordinate(p.getLongitude());
                    double zone = parseZone(p.getTimeZone());
                    date = parseMoment(moment);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    // sun and moon the way Place.getTithiIndex takes them
                    double sun = AstroCalc.sunLongitude(c, zone);
                    moon = AstroCalc.moonPosition(c, zone)[0];
                    chart = new AstroCalc(lat, lon, zone, date);
                    info = Place.buildDisplayInfo(Place.getPositionInfo(sun, moon), date);
                } catch (RuntimeException e) {
                    message = "Cannot read " + p.getName() + " " + p.getLatitude() + " " + p.getLongitude() + " "
                            + p.getTimeZone() + " at " + moment;
                }
            }
        }
        return chart;
    }

    String getMessage() {
        getChart();
        return message;
    }

    /** The table shown, built the first time it is asked for. */
    TableModel getTable() {
        if (tables[view] == null) {
            switch (view) {
                case 0: tables[view] = chart.buildPlanetTable(); break;
                case 1: tables[view] = chart.buildScoreTable(); break;
                case 2: tables[view] = chart.buildAspectTable(); break;
                case 3: tables[view] = chart.buildHouseTable(); break;
                case 4: tables[view] = chart.buildDayTable(); break;
                case 5: tables[view] = chart.buildCountTable(); break;
                case 6: tables[view] = chart.buildInfoTable(date); break;
                case 7: tables[view] = chart.buildTimeTable(info, date); break;
                case 8: tables[view] = AstroCalc.buildSummaryTable(info, Place.getMansion(moon)); break;
                default: tables[view] = chart.buildPlanetPositions(); break;
            }
        }
        return tables[view];
    }

    /** Hours and minutes after the point, "+5.30" is 5.5 and "-8.00" is -8. */
    static double parseZone(String zone) {
        int dp = zone.indexOf('.');
        double hours = Double.parseDouble(zone.substring(0, dp));
        double minutes = Double.parseDouble(zone.substring(dp + 1)) / 60;
        return zone.charAt(0) == '-' ? hours - minutes : hours + minutes;
    }

    static Date parseMoment(String moment) {
        String[] parts = Place.splitString(moment.trim(), " ");
        String[] day = Place.splitString(parts[0], "/");
        String[] time = Place.splitString(parts[1], ":");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, Integer.parseInt(day[2]));
        c.set(Calendar.MONTH, Integer.parseInt(day[1]) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day[0]));
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public int getPreferredWidth() {
        return getWidth();
    }

    public int getPreferredHeight() {
        if (getChart() == null) {
            return font.getHeight() * ((font.stringWidth(message) / Math.max(1, getWidth())) + 2);
        }
        return view < 0 ? getWidth() : drawTable(null);
    }

    protected void paint(Canvas c) {
        c.setFont(font);
        if (getChart() == null) {
            drawWrapped(c, message);
        } else if (view < 0) {
            if (image == null) {
                image = chart.drawChart(getWidth(), getWidth(), column, chart.dateText, font, chart.buildSummary());
            }
            c.drawImage(image, getX(), getY());
        } else {
            drawTable(c);
        }
    }

    /* Breaks the message into lines at the width. */
    private void drawWrapped(Canvas c, String text) {
        int y = getY() + 2;
        int start = 0;
        for (int i = 1; i <= text.length(); i++) {
            if (i == text.length() || font.stringWidth(text.substring(start, i + 1)) > getWidth() - 4) {
                c.drawString(text.substring(start, i), getX() + 2, y);
                y += font.getHeight();
                start = i;
            }
        }
    }

    /*
     * Draws the header and the rows with the columns aligned; a column that does not fit in the
     * width goes on to the next line. Gives the height it takes; with no canvas it only measures.
     */
    private int drawTable(Canvas c) {
        TableModel table = getTable();
        Object[][] rows = table.getRows();
        int[] widths = new int[table.getHeader().length];
        for (int r = -1; r < rows.length; r++) {
            for (int k = 0; k < widths.length; k++) {
                widths[k] = Math.max(widths[k], font.stringWidth(cell(table, r, k)) + 4);
            }
        }
        int y = getY() + 2;
        for (int r = -1; r < rows.length; r++) {
            if (r >= 0 && rows[r][0] == null) {
                continue;
            }
            int x = getX() + 2;
            for (int k = 0; k < widths.length; k++) {
                if (x + widths[k] > getX() + getWidth() && x > getX() + 2) {
                    x = getX() + 10;
                    y += font.getHeight();
                }
                if (c != null) {
                    c.drawString(cell(table, r, k), x, y);
                }
                x += widths[k];
            }
            y += font.getHeight();
        }
        return y + 2 - getY();
    }

    /* The text of a cell, row -1 being the header. */
    private static String cell(TableModel table, int row, int column) {
        Object o = row < 0 ? table.getHeader()[column] : column < table.getRows()[row].length ? table.getRows()[row][column] : null;
        return o == null ? "" : o.toString();
    }
}
