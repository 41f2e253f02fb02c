package DraroBex;

/** Indexes of the day elements at one moment (Place.getPositionInfo) and the part (1..60) of each that has passed. */
final class PositionInfo {
    /** 0..26. */
    int nakshatra;
    /** 1..4. */
    int pada;
    int nakshatraPart;
    /** 0..29. */
    int tithi;
    int tithiPart;
    /** 1 in the first half of the tithi, 2 in the second. */
    int tithiHalf;
    /** 0..26. */
    int yoga;
    int yogaPart;
}
