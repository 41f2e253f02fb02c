package DraroBex;

/** The day's calendar fields that AstroCalc.computeDayInfo works out and Place.buildDisplayFields shows. */
final class ChartSettings {
    /** Running day count, counted back one day before sunrise. */
    int dayNumber;
    /** True between sunset and the next sunrise. */
    boolean night;
    /** Calendar.DAY_OF_WEEK, 1 (Sunday) to 7. */
    int weekday;
    int year;
    /** 1..12. */
    int month;
    int day;
    /** Time since sunrise, or since sunset at night, in ghati (24 minutes) and pala (24 seconds). */
    int ghati;
    int pala;
    /** True in the northward half of the year, months 6 to 11. */
    boolean northward;
    /** 1..6. */
    int season;
}
