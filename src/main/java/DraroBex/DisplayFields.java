package DraroBex;

/** ChartSettings as text (Place.buildDisplayFields), shown by AstroCalc.buildInfoTable and buildTimeTable. */
final class DisplayFields {
    String dayNumber;
    String halfYear;
    String season;
    /** Day, month name and year of the day's calendar. */
    String date;
    /** Time since sunrise or sunset in ghati and pala. */
    String dayTime;
    String weekday;
}
