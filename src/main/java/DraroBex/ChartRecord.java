package DraroBex;

/** The running period at a moon longitude (Place.getMansion): its index and name, and what is left of it. */
final class ChartRecord {
    /** 0..8, index of the period in the cycle of nine. */
    int periodIndex;
    String periodName;
    /** What is left of the period, in days, then split into years, months and days. */
    int periodDays;
    int years;
    int months;
    int days;
}
