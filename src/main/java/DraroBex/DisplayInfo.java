package DraroBex;

/** The day elements as text (Place.buildDisplayInfo): each label, its name and how far into it the moment is (1..60). */
final class DisplayInfo {
    String nakshatraLabel;
    String nakshatra;
    String pada;
    String tithiLabel;
    String tithi;
    String karanaLabel;
    String karana;
    String yogaLabel;
    String yoga;
    String weekday;
    String nakshatraPart;
    String tithiPart;
    String karanaPart;
    String yogaPart;
}
