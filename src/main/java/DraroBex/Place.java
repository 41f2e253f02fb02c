/*
 * Holds a named location as four strings and groups many static helpers around it. The helpers do
 * calendar and angle arithmetic, and turn sun and moon longitudes (degrees) into index records and
 * display strings: getPositionInfo fills a PositionInfo that buildDisplayInfo then maps onto name
 * tables. The rest read and write MIDP record stores. "LatLonRS" holds one location per record as
 * a "?"-separated string of name, latitude, longitude and time zone. "MyPhoneData1" holds a single
 * home-place record, and "ProphetReg" holds a key checked against the device's Bluetooth address.
 * Every LatLonRS method except initLatLonStore opens the store without creating it, so
 * initLatLonStore must run first.
 */
package DraroBex;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.bluetooth.LocalDevice;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Simple holder for a place name, its two coordinates and its time zone, all kept as text; the
 * static members do not read or change these fields.
 */
public class Place{
    /**
     * Set only by the five-argument constructor, exactly as passed and without parsing; the
     * no-argument constructor leaves all four null.
     */
    private String name;
    private String latitude;
    private String longitude;
    private String timeZone;
    
    public Place(CityLookup cl,String place,String lat,String lon,String tm){
        name=place;
        latitude=lat;
        longitude=lon;
        timeZone=tm;
    }
    
    public final String getLongitude(){
        return longitude;
    }
    
    public final String getTimeZone(){
        return timeZone;
    }
    
    public final String getLatitude(){
        return latitude;
    }
    
    public final String getName(){
        return name;
    }
    
    public Place(){
    }
    
    /**
     * Returns the text of record 1 in "ProphetReg", or "?" when the store or that record is
     * missing, since both failures are RecordStoreExceptions.
     */
    static String loadRegistration(){
        RecordStore dbReg; 
        
        try{
            dbReg = RecordStore.openRecordStore("ProphetReg", false); 
            String key = new String(dbReg.getRecord(1));
            dbReg.closeRecordStore();
            return key;
        }
        catch(RecordStoreException ree){
            return "?";
        }
    }
    
    /** 
     * Converts a date to a running day number by getting the  
     * Year (Full - 4digit), Month (0-11, hence +1 added) and Day (1-31)
     */
    public static long toJulianDay(Calendar d){ 
        int y = d.get(Calendar.YEAR); 
        int m = d.get(Calendar.MONTH) + 1; 
        int d1 = d.get(Calendar.DAY_OF_MONTH); 
        //Jan and Feb are counted as months 13 and 14 of the previous year
        if (m < 3){
            m += 12;
            y--;
        }
        // Shifting January and February to the end of the previous year puts the leap day last, so
        // 30.6 days per month plus the century terms give a steadily increasing count; for month
        // index 0 the code uses m=13 of year y-1 and monthDays=(long)(30.6f*14)=428.
        long century = y / 100;
        // The float product is truncated, not rounded, which is what makes month lengths alternate
        // between 30 and 31.
        long monthDays = (long) (30.6f * (m + 1));
        return y * 365 + y / 4 + monthDays + 2L - century + century / 4L + d1;
    }

    //format degrees as degrees:minutes:seconds, Ex. 8.5 = 8:30:0
    public static String formatDms(double parameter){
        // Removes whole turns by integer division, so 370.25 becomes 10.25; a negative input keeps
        // its sign and prints as "-8:-30:0" style fields.
        parameter = parameter - ((int)parameter / 360) * 360;
        String s = Integer.toString((int)parameter) + ":";

        // Each field is truncated, so 8.5 gives 8, then 0.5*60 = 30 minutes, then 0 seconds,
        // yielding "8:30:0"; a value just below a whole minute can print one minute low.
        parameter = (parameter - (long)(parameter)) * 60;
        s += Integer.toString((int)parameter) + ":";
        
        parameter = (parameter - (long)(parameter)) * 60;
        s += Integer.toString((int)parameter);
        
        return s;
    }

    //checks if angle is between start and end angle, ex. angle=350deg, start=345deg, end=10deg then returns "true"
    public static boolean isAngleBetween(double angle, double startAngle, double endAngle) {
        // All three angles are brought into [0,360) first so the comparisons below work for inputs
        // like -15 or 725.
        angle = normalizeAngle(angle);
        startAngle = normalizeAngle(startAngle);
        endAngle = normalizeAngle(endAngle);

        //ex> 85, 58, 94
        if(startAngle < endAngle) {
            // Without wrap-around both ends are included, so angle == startAngle or endAngle
            // returns true.
            if(angle >= startAngle && angle <= endAngle) {
                return true;
            } else {
                return false;
            }
        }
        //ex> 87, 72, 60
        if(angle <= startAngle && angle >= endAngle) {
            return false;
        } else {
            return true;
        }
    }


    //normalize a angle in degrees into [0,360), ex. -15 to 345, 360 to 0
    public static double normalizeAngle( double angle){
        
        // The cast truncates toward zero, leaving a remainder with the input's sign, e.g. -15
        // stays -15 and 725 becomes 5; the next step moves negatives up by one turn.
        angle -= (((long)(angle / 360)) * 360);
        
        if(angle < 0) 
            angle += 360;

        return angle;
    }

    //convert string format of coordinates to double format
    //ex> 8.30W to -8.5 (degrees.minutes followed by direction)
    /*
     N - North 
     W - West
     S- South 
     E- East
     */
    static double parseCoordinate(String c){ 
        double res; 
        // The text must contain a '.'; everything before it is whole degrees and everything
        // between it and the direction letter is minutes, not a decimal fraction.
        int dp = c.indexOf('.');    //decimal point
        // Letters are searched in the order N, S, E, W and only in upper case; a result of 0 or -1
        // counts as absent, so a letter at index 0 is skipped.
        int lastCh = c.indexOf('N');
        if (lastCh <=0)
            lastCh = c.indexOf('S');
        if (lastCh <= 0)
            lastCh = c.indexOf('E');
        if (lastCh <= 0)
            lastCh = c.indexOf('W');
        
        // For "117.58W": dp=3, lastCh=6, so 117 + 58/60.0 = 117.9667, then negated because of W;
        // the last found letter is checked case-insensitively, but the search above only finds
        // upper case.
        res = Double.parseDouble(c.substring(0,dp)) + (Double.parseDouble(c.substring(dp+1,lastCh))/60.0F);
        if (Character.toUpperCase(c.charAt(lastCh)) == 'S' || 
                Character.toUpperCase(c.charAt(lastCh)) == 'W'){
            res = -res;
        }
        return res;
    }
    
    //period index from longitude and the remaining time of that period in days, years, months and days
    public static ChartRecord getMansion(double moonLongitude){
        // Splits every 120 degrees of moon longitude into 9 unequal periods and reports the index,
        // its name and the time left in it, using the year lengths in y.
        ChartRecord mansion = new ChartRecord();
        int[] y = new int[]{7, 20, 6, 10, 7, 18, 16, 19, 17};
        String[] nm = new String[]{"E\u00e4\u00f2", "\u00b6\u00c9\u00d6", "\u00ae", "S\u00c9", "\u00a8\u00c9\u00c6",
                "\u00ae\u00fa\u00c9", "M\u00c9\u00d6\u00af\u00fb", "\u00b6\u00c9", "\u00a4\u00c9\u00d6"};
        // The fraction of a 120-degree cycle times 9 gives the period index in its integer part
        // and how far through that period in its fraction; for 130 degrees cycle=1.0833, res=0.75,
        // index 0, fraction 0.75.
        double cycle = moonLongitude / 120.0;
        double res = 9.0 * (cycle - (long)cycle);
        double fraction = res - (long)res;

        mansion.periodIndex = (int)res;
        mansion.periodName = nm[mansion.periodIndex];
        // Remaining years are the unused fraction times that period's length: (1-0.75)*7 = 1.75,
        // so periodDays = (int)(1.75*365.25) = 639 and years = 1.
        res = (1.0 - fraction) * y[mansion.periodIndex];
        mansion.periodDays = (int)(res * 365.25);
        mansion.years = (int)res;
        // The leftover 0.75 year is converted with 30.5-day months: 0.75*365/30.5 = 8.975, giving
        // months 8 and days (int)(0.975*30.5) = 29.
        res = (res - (long)res) * 365.0 / 30.5;
        mansion.months = (int)res;
        mansion.days = (int)((res - (long)res) * 30.5);
        return mansion;
    }

    /**
     * Splits 360 degrees into 27 parts of 40/3 degrees and appends which quarter (1-4) of that
     * part the longitude falls in.
     */
    public static String getMansionPada(double longitude){
        String pNames[] = new String[]{"+\u00c9Y\u00b4\u00c9\u00cax\u00c9", "\u00a6\u00c9\u00ae\u00fah\u00c9\u00d2",
                "E\u00de\u00f2\u00cak\u00c9E\u00f2\u00c9", "\u00ae\u00fa\u00c9\u00e4\u00ca\u00bd\u00fe\u00cah\u00c9",
                "\u00a8\u00c9\u00deM\u00c9\u00b6\u00c9\u00d2\u00b9\u00c9\u00c7", "+\u00c9n\u00f9\u00c9\u00c7",
                "{\u00c9\u00d6x\u00c9\u00b4\u00c9\u00c7\u00ba\u00c9\u00d6", "{\u00c9\u00d6\u00b9\u00aa\u00c9",
                "+\u00c9\u00b9\u00b1\u00c9\u00e4\u00b9\u00c9", "\u00a8\u00c9\u00c9v\u00c9",
                "{\u00c9\u00da\u00b4\u00c9\u00c7\u00a1\u00f2\u00b1\u00c9M\u00c9\u00d6x\u00c9\u00d2",
                "=k\u00c9\u00ae\u00fa\u00a1\u00f2\u00b1\u00c9M\u00c9\u00d6x\u00c9\u00d2", "\u00bd\u00fe\u00bai\u00c9",
                "\u00caS\u00c9j\u00c9\u00c9", "\u00ba\u00b4\u00c9\u00c9\u00cai\u00c9",
                "\u00ca\u00b4\u00c9\u00b6\u00c9\u00c9J\u00c9\u00c9", "+x\u00c9\u00d6\u00ae\u00fa\u00c9v\u00c9\u00c9",
                "V\u00aa\u00c9\u00e4\u00b9`\u00f6\u00c9", "\u00a8\u00c9\u00da\u00b1\u00c9",
                "{\u00c9\u00da\u00b4\u00c9\u00c9\u00c7\u00b9\u00c9\u00c9]\u00f5\u00c9",
                "=k\u00c9\u00ae\u00fa\u00c9\u00b9\u00c9\u00c9]\u00f5\u00c9", "\u00b8\u00c9\u00c9\u00b4\u00c9h\u00c9",
                "v\u00c9\u00cax\u00c9\u00b9`\u00f6\u00c9",
                "\u00b6\u00c9i\u00c9\u00ca\u00a6\u00c9\u00b9\u00c9E\u00f0\u00f0",
                "{\u00c9\u00da\u00b4\u00c9\u00c7\u00a6\u00c9p\u00f9\u00c9",
                "=k\u00c9\u00ae\u00fa\u00a6\u00c9p\u00f9\u00c9", "\u00ae\u00e4\u00fa\u00b4\u00c9\u00cai\u00c9"};
        // A longitude of 100 gives part 7.5, so name index 7; inputs must be below 360 to keep the
        // index under 27.
        double part = longitude * 3.0 / 40.0;
        String res = pNames[(int)part];
        // The fraction 0.5 times 4 gives 2, so the result ends in ",3".
        int p = (int)((part - (long)part) * 4.0);
        res += "," + Integer.toString(p + 1);
        return res;
    }

    //field[9], sign (1-12) of the longitude and the signs of its divisions
    public static int[] getDivisionSigns(double longitude){
        // Returns nine 1-based results; for a longitude of 100 they are {4,2,8,12,7,3,8,6,4},
        // traced in the steps below.
        int[] field = new int[9];
        int p;
        
        //sign, 30deg each
        field[0] = (int)(longitude/30)+ 1;
        
        //each sign has two halves of 15deg, odd numbered signs start from the second one
        int rasi = (int)(longitude/30);
        // For 100 degrees rasi=3 and the in-sign offset 10 gives det=0; rasi is odd, so field[1] =
        // 2.
        int det = (int)((longitude - (rasi * 30)) / 15);  //0 for the first half, 1 for the second
        if(rasi % 2 == 0){
            if(det == 0) field[1] = 1;
            else         field[1] = 2;
        } else {
            if(det == 0) field[1] = 2;
            else         field[1] = 1;
        }
        
        //thirds of 10deg, counted from the sign itself, the 5th and the 9th sign
        p = (int)(longitude/30);
        double inSign = longitude - p * 30;
        // The offset in the sign picks the sign itself, the 5th from it or the 9th from it; 100
        // degrees has offset 10, so p = 3+5 = 8.
        if((inSign >= 0) && (inSign < 10)) p++;
        else if((inSign >= 10) && (inSign < 20)) p += 5;
        else p += 9;
        // p - 12*(p/12) is p mod 12, and the following 0-to-12 swap keeps every result in 1..12;
        // the same pair of steps repeats for each division below.
        field[2] = p - (12*(p/12));   //in case p>12
        if(field[2] == 0) field[2] = 12;

        //seventh parts
        p = (int)(longitude*7/30) + 1;
        // For 100 degrees (int)(700/30)+1 = 24, which reduces to 0 and so becomes 12.
        field[3] = p - (12*(p/12));
        if(field[3] == 0) field[3] = 12;

        //ninth parts
        p = (int)(longitude*9/30) + 1;
        field[4] = p - (12*(p/12));
        if(field[4] == 0) field[4] = 12;
        
        //tenth parts, odd numbered signs start from the 9th sign
        p = (int)(longitude/30);
        double signs = longitude/30;
        // The fraction of the sign times 10 picks one of ten 3-degree slices; for 100 degrees
        // tenth = 3 and the odd sign adds 9, giving 15, which reduces to 3.
        int tenth = (int)(10 * (signs - (long)signs));
        if(p%2==0) p = p + tenth + 1;
        else       p = p + tenth + 9;
        field[5] = p - (12*(p/12));
        if(field[5] == 0) field[5] = 12;
        
        //twelfth parts, counted from the sign itself
        p = (int)(longitude/30) + ((int)(12 * (signs - (long)signs)) + 1);
        // For 100 degrees the fraction of the sign times 12 gives 4, so p = 3+4+1 = 8.
        field[6] = p - (12*(p/12));
        if(field[6] == 0) field[6] = 12;
        
        //sixteenth parts
        p = (int)(longitude*16/30)+1;
        field[7] = p - (12*(p/12));
        if(field[7] == 0) field[7] = 12;
        
        //value by whole degree inside the sign, reversed for odd numbered signs
        rasi = (int)(longitude/30);
        // Uses the whole-degree offset in the sign; 100 degrees gives degree 10, which in an odd
        // sign falls in [5,12) and yields 4.
        int degree = (int)longitude - rasi * 30;
        if(rasi % 2 == 0){
            if((degree >= 0)&&degree < 5) field[8] = 3;
            else if((degree >= 5)&&degree < 10) field[8] = 7;
            else if((degree >= 10)&&degree < 18) field[8] = 5;
            else if((degree >= 18)&&degree < 25) field[8] = 4;
            else if((degree >= 25)&&degree < 30) field[8] = 6;
            else field[8] = 0;
        }
        else{
            if((degree >= 0)&&degree < 5) field[8] = 6;
            else if((degree >= 5)&&degree < 12) field[8] = 4;
            else if((degree >= 12)&&degree < 20) field[8] = 5;
            else if((degree >= 20)&&degree < 25) field[8] = 7;
            else if((degree >= 25)&&degree < 30) field[8] = 3;
            else field[8] = 0;
        }
        
        return field;
    }

    /**
     * Turns two longitudes in [0,360) into the index fields of a PositionInfo that
     * buildDisplayInfo reads; only moonLongitude drives the nakshatra fields, the difference
     * drives tithi and the sum drives yoga.
     */
    public static PositionInfo getPositionInfo(double sunLongitude, double moonLongitude)
    {
        int nakshatraLordIndex[] = new int[]{2,1,0,1,2,1,2,2,0,0,1,1,2,0,2,0,2,0,0,1,1,2,0,0,1,1,2};
        int nakshatraPartTypeIndex[] = new int[]{1,1,0,0,0,0,0,1,1,1,0,1,0,0,1,1,0,1,1,1,1,1,0,0,1,0,0};
        PositionInfo stPI = new PositionInfo();

        //each of the 27 parts covers 40/3 deg, its fraction gives the pada (1-4) and the part (1-60)
        double part = moonLongitude * 3.0 / 40.0;
        // For moonLongitude 100, part = 7.5, giving nakshatra 7, pada (int)(0.5*4)+1 = 3 and
        // nakshatraPart (int)(0.5*60)+1 = 31.
        stPI.nakshatra = (int)part;
        stPI.pada = (int)((part - (long)part) * 4) + 1;
        stPI.nakshatraPart = (int)((part - (long)part) * 60) + 1;
        
        //each tithi covers 12deg of the difference between the two longitudes
        double tithi = moonLongitude - sunLongitude;
        // A moon behind the sun gives a negative difference, raised by one turn so tithi lies in
        // 0..29; sun 350 and moon 10 give 20.
        if(tithi<0) tithi+=360;
        // The cast applies before the division, so this is integer division of the truncated
        // difference: 20 gives tithi 1.
        stPI.tithi = (int)tithi/12;
        stPI.tithiPart = (int)(((tithi/12)-(long)(tithi/12))*60)+1;
        // tithiHalf is 1 for the first half of the 12-degree tithi and 2 for the second; 20/12 =
        // 1.667 has fraction 0.667, so half 2.
        if(((tithi/12)-(long)(tithi/12))<0.5f){
            stPI.tithiHalf = 1;
        }else{
            stPI.tithiHalf = 2; 
        } 

        //the sum of the two longitudes in parts of 40/3 deg
        double yoga = (moonLongitude + sunLongitude) * 3.0 / 40.0;
        // The part is taken before the 27 is removed, which does not change the fraction; sun 40
        // and moon 100 give 10.5, so yogaPart 31 and yoga 10.
        stPI.yogaPart = (int)(((yoga-(long)yoga)*60)+1);
        // Subtracting 27 once is enough because two longitudes below 360 give at most 54.
        if(yoga > 27) yoga -= 27;
        stPI.yoga = (int)yoga;

        return stPI;
    }

    /**
     * Maps the indexes in position onto fixed name tables and turns the counters into strings;
     * each index is used directly as an array subscript, so it must be in range.
     */
    public static DisplayInfo buildDisplayInfo(PositionInfo position, Date theDate){
        DisplayInfo disp = new DisplayInfo();
        String[] pNames = new String[]{"+\u00c9Y\u00b4\u00c9\u00cax\u00c9", "\u00a6\u00c9\u00ae\u00fah\u00c9\u00d2",
                "E\u00de\u00f2\u00cak\u00c9E\u00f2\u00c9", "\u00ae\u00fa\u00c9\u00e4\u00ca\u00bd\u00fe\u00cah\u00c9",
                "\u00a8\u00c9\u00deM\u00c9\u00b6\u00c9\u00d2\u00b9\u00c9\u00c7", "+\u00c9n\u00f9\u00c9\u00c7",
                "{\u00c9\u00d6x\u00c9\u00b4\u00c9\u00c7\u00ba\u00c9\u00d6", "{\u00c9\u00d6\u00b9\u00aa\u00c9",
                "+\u00c9\u00b9\u00b1\u00c9\u00e4\u00b9\u00c9", "\u00a8\u00c9\u00c9v\u00c9",
                "{\u00c9\u00da\u00b4\u00c9\u00c7\u00a1\u00f2\u00b1\u00c9M\u00c9\u00d6x\u00c9\u00d2",
                "=k\u00c9\u00ae\u00fa\u00a1\u00f2\u00b1\u00c9M\u00c9\u00d6x\u00c9\u00d2", "\u00bd\u00fe\u00bai\u00c9",
                "\u00caS\u00c9j\u00c9\u00c9", "\u00ba\u00b4\u00c9\u00c9\u00cai\u00c9",
                "\u00ca\u00b4\u00c9\u00b6\u00c9\u00c9J\u00c9\u00c9", "+x\u00c9\u00d6\u00ae\u00fa\u00c9v\u00c9\u00c9",
                "V\u00aa\u00c9\u00e4\u00b9`\u00f6\u00c9", "\u00a8\u00c9\u00da\u00b1\u00c9",
                "{\u00c9\u00da\u00b4\u00c9\u00c9\u00c7\u00b9\u00c9\u00c9]\u00f5\u00c9",
                "=k\u00c9\u00ae\u00fa\u00c9\u00b9\u00c9\u00c9]\u00f5\u00c9", "\u00b8\u00c9\u00c9\u00b4\u00c9h\u00c9",
                "v\u00c9\u00cax\u00c9\u00b9`\u00f6\u00c9",
                "\u00b6\u00c9i\u00c9\u00ca\u00a6\u00c9\u00b9\u00c9E\u00f0\u00f0",
                "{\u00c9\u00da\u00b4\u00c9\u00c7\u00a6\u00c9p\u00f9\u00c9",
                "=k\u00c9\u00ae\u00fa\u00a6\u00c9p\u00f9\u00c9", "\u00ae\u00e4\u00fa\u00b4\u00c9\u00cai\u00c9"};
        String[] rNames = new String[]{"\u00a1\u00f0\u00d2b\u00c9", "\u00caS\u00c9i\u00c9\u00c9", "M\u00c9v\u00c9\u00c9",
                "M\u00c9\u00c9\u00aa\u00c9", "\u00bd\u00c9\u00e4\u00e4\u00ae", "\u00ba\u00c9\u00d6+\u00ae",
                "\u00bd\u00c9l\u00c9\u00d2", "\u00ca\u00b4\u00c9\u00b9]\u00d2", "S\u00c9\u00d2i\u00c9\u00c9",
                "M\u00c9P\u00c9\u00c9", "M\u00c9\u00c9\u00aa\u00c9", "\u00bd\u00c9\u00e4\u00e4\u00ae",
                "\u00ba\u00c9\u00d6+\u00ae", "\u00bd\u00c9l\u00c9\u00d2", "\u00ca\u00b4\u00c9\u00ca\u00b9]",
                "S\u00c9\u00d2i\u00c9\u00c9", "M\u00c9v\u00c9\u00c9", "M\u00c9\u00c9\u00aa\u00c9",
                "\u00bd\u00c9\u00e4\u00e4\u00ae", "\u00ba\u00c9\u00d6+\u00ae", "\u00bd\u00c9l\u00c9\u00d2",
                "\u00ca\u00b4\u00c9\u00ca\u00b9]", "S\u00c9\u00d2i\u00c9\u00c9", "M\u00c9P\u00c9\u00c9",
                "M\u00c9\u00c9\u00aa\u00c9", "\u00b6\u00c9\u00e4\u00e4\u00ae", "\u00ba\u00c9\u00d6+\u00ae",
                "\u00bd\u00c9l\u00c9\u00d2", "\u00ca\u00b4\u00c9\u00ca\u00b9]",
                "S\u00c9\u00c9\u00e8\u00e8{\u00c9\u00c9\u00aa\u00c9\u00c9"};
        String[] rNames2 = new String[]{"\u00bd\u00c9\u00e4\u00e4\u00ae", "\u00ba\u00c9\u00d6+\u00ae", "\u00bd\u00c9l\u00c9\u00d2",
                "\u00ca\u00b4\u00c9\u00ca\u00b9]", "S\u00c9\u00d2i\u00c9\u00c9", "M\u00c9P\u00c9\u00c9",
                "M\u00c9\u00c9\u00aa\u00c9", "\u00bd\u00c9\u00e4\u00e4\u00ae", "\u00ba\u00c9\u00d6+\u00ae",
                "\u00bd\u00c9l\u00c9\u00d2", "\u00ca\u00b4\u00c9\u00ca\u00b9]", "S\u00c9\u00d2i\u00c9\u00c9",
                "M\u00c9P\u00c9\u00c9", "M\u00c9\u00c9\u00aa\u00c9", "\u00bd\u00c9\u00e4\u00e4\u00ae",
                "\u00ba\u00c9\u00d6+\u00ae", "\u00bd\u00c9l\u00c9\u00d2", "\u00ca\u00b4\u00c9\u00ca\u00b9]",
                "S\u00c9\u00d2i\u00c9\u00c9", "M\u00c9v\u00c9\u00c9", "M\u00c9\u00c9\u00aa\u00c9",
                "\u00bd\u00c9\u00e4\u00e4\u00ae", "\u00ba\u00c9\u00d6+\u00ae", "\u00bd\u00c9l\u00c9\u00d2",
                "\u00ca\u00b4\u00c9\u00ca\u00b9]", "S\u00c9\u00d2i\u00c9\u00c9", "M\u00c9P\u00c9\u00c9",
                "M\u00c9\u00c9\u00aa\u00c9", "\u00b6\u00c9\u00e4\u00e4\u00ae",
                "\u00ba\u00c9{\u00c9\u00c7 \u00ba\u00c9\u00c9\u00c4{\u00c9"};
        String[] nNames = new String[]{"|\u00c9l\u00c9\u00a8\u00c9{\u00c9n\u00f9", "u\u00f9\u00d2i\u00c9\u00d2\u00aa\u00c9",
                "i\u00c9\u00dei\u00c9\u00d2\u00aa\u00c9", "S\u00c9i\u00c9\u00d6\u00ccl\u00c9",
                "{\u00c9S\u00c9\u00ca\u00a8\u00c9", "\u00b9\u00c9\u00ce\u00b9]\u00f5",
                "\u00ba\u00c9{i\u00c9\u00ca\u00a8\u00c9", "+\u00b9]\u00f5\u00ca\u00a8\u00c9",
                "x\u00c9\u00b4\u00c9\u00ca\u00a8\u00c9", "n\u00f9\u00b6\u00c9\u00ca\u00a8\u00c9",
                "BE\u00f2\u00c9n\u00f9\u00ca\u00b6\u00c9", "u\u00f9\u00c9n\u00f9\u00ca\u00b6\u00c9",
                "j\u00c9\u00aa\u00c9\u00c9\u00e4n\u00f9\u00ca\u00b6\u00c9",
                "S\u00c9i\u00c9\u00d6n\u00c7\u00f9\u00ca\u00b6\u00c9"};
        String[] yoNames = new String[]{"\u00ca\u00b4\u00c9\u00b6E\u00f2\u00a6\u00c9 \u00aa\u00c9\u00c9\u00e4M\u00c9",
                "|\u00c9\u00d2\u00cai\u00c9 \u00aa\u00c9\u00c9\u00e4M\u00c9",
                "+\u00c9\u00aa\u00c9\u00d6&\u00aa\u00c9\u00c9\u00e4\u00e4M\u00c9\u00c6",
                "\u00ba\u00c9\u00c9\u00e8\u00a6\u00c9\u00c9M\u00aa\u00c9\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "\u00b6\u00c9\u00c9\u00e4\u00a6\u00c9x\u00c9\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "+\u00cai\u00c9M\u00c9hb\u00f7\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "\u00ba\u00c9\u00d6E\u00f2\u00ae\u00c2\u00fa\u00a8\u00a8\u00c9\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "v\u00c9\u00de\u00cai\u00c9\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "\u00b6\u00c9\u00d6\u00b1\u00c9\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "M\u00c9hb\u00f5\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "\u00b4\u00c9\u00de\u00car\u00f9\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "w\u00c9\u00d6\u00b4\u00c9\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "\u00b4\u00aa\u00c9\u00c9P\u00c9\u00c9i\u00c9\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "\u00bd\u00fe\u00ae\u00c2\u00fa\u00b9\u00c9h\u00c9\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "\u00b4\u00c9X\u00c9\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "\u00ca\u00ba\u00c9r\u00f9\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "\u00b4\u00aa\u00c9i\u00c9\u00d2{\u00c9\u00c9i\u00c9\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "\u00b4\u00c9\u00ca\u00ae\u00fa\u00aa\u00c9\u00c9x\u00c9 \u00aa\u00c9\u00c9\u00e4M\u00c9",
                "{\u00c9\u00ca\u00ae\u00faP\u00c9\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "\u00ca\u00b6\u00c9\u00b4\u00c9\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "\u00ca\u00ba\u00c9r\u00f9\u00c9\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "\u00ba\u00c9\u00c9\u00f9v\u00aa\u00c9\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "\u00b6\u00c9\u00d6\u00a7\u00c9\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "\u00b6\u00c9\u00d6\u00a6\u00c9\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "\u00a5\u00c9\u00c0\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "\u00a8\u00c9\u00bd\u00e4\u00fexp\u00f9\u00aa\u00c9\u00c9\u00e4M\u00c9",
                "\u00b4\u00c9\u00e8v\u00c9\u00de\u00cai\u00c9\u00aa\u00c9\u00c9\u00e4M\u00c9"};
        String[] dayNames = new String[]{"\u00ae\u00fa\u00ca\u00b4\u00c9\u00b4\u00c9\u00c9\u00ae\u00fa",
                "\u00ba\u00c9\u00c9\u00e4\u00a8\u00c9\u00b4\u00c9\u00c9\u00ae\u00fa",
                "\u00a8\u00c9\u00c6M\u00c9\u00b1\u00c9\u00b4\u00c9\u00c9\u00ae\u00fa",
                "\u00a4\u00c9\u00d6v\u00c9\u00b4\u00c9\u00c9\u00ae",
                "M\u00c9\u00d6\u00af\u00f0\u00b4\u00c9\u00c9\u00c9\u00ae",
                "\u00b6\u00c9\u00d6G\u00f2\u00b4\u00c9\u00c9\u00ae\u00fa",
                "\u00b6\u00c9\u00cax\u00c9\u00b4\u00c9\u00c9\u00ae"};
       
        // The label strings and table entries are in a display-font encoding and are assigned as
        // they stand.
        disp.nakshatraLabel = "x\u00c9I\u00c9j\u00c9";   
        disp.nakshatra = pNames[position.nakshatra];
        disp.pada = Integer.toString(position.pada);
        disp.tithiLabel = "\u00cai\u00c9\u00cal\u00c9";
        // tithi 0..13 uses nNames directly with one suffix, 15..28 reuses the same 14 names
        // shifted down by 15 with another suffix, and 14 and 29 each have their own fixed string.
        if(position.tithi < 14) disp.tithi = nNames[position.tithi] + ",\u00b6\u00c9\u00d6C\u00b1\u00c9{\u00c9I\u00c9a\n";
        else if(position.tithi == 14) disp.tithi = "{\u00c9\u00da\u00cch\u00c9\u00a8\u00c9\u00c9";
        else if(position.tithi == 29) disp.tithi = "+\u00a8\u00c9\u00c9\u00b4\u00c9\u00ba\u00aa\u00c9";
        else disp.tithi = nNames[position.tithi - 15] + ",E\u00de\u00f2\u00b9h\u00c9{\u00c9I\u00c9";
        disp.karanaLabel = "E\u00f2\u00ae\u00fah\u00c9";
        // The two 30-entry karana tables are indexed by tithi, and tithiHalf selects the first or
        // the second.
        if (position.tithiHalf == 1){
            disp.karana = rNames[position.tithi];
        }else{
            disp.karana = rNames2[position.tithi];
        }
        disp.yogaLabel = "\u00cax\u00c9i\u00aa\u00c9\u00aa\u00c9\u00c9\u00e4M\u00c9";
        disp.yoga = yoNames[position.yoga];

        Calendar cal = Calendar.getInstance();
        cal.setTime(theDate);
        // DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 gives indexes 0..6 in dayNames; the
        // Calendar uses the default time zone.
        disp.weekday = dayNames[cal.get(Calendar.DAY_OF_WEEK)-1];
        disp.nakshatraPart = Integer.toString(position.nakshatraPart);
        disp.tithiPart = Integer.toString(position.tithiPart);
        // The karana counter runs twice as fast as the tithi counter and wraps once past 60:
        // tithiPart 31 gives 62, shown as 2, while 30 stays 60.
        int i = position.tithiPart << 1;
        if(i > 60) i -= 60;
        disp.karanaPart = Integer.toString(i);
        disp.yogaPart = Integer.toString(position.yogaPart);
        return disp;
    }

    /**
     * Builds "day/month/year hour:minute AM|PM" from the default-zone Calendar, without zero
     * padding, so 5 past noon shows as "12:5 PM".
     */
    public static String formatDateTime(Date theDate){
       Calendar cal = Calendar.getInstance();
       cal.setTime(theDate);
       String amPm = "AM";
       int i = cal.get(Calendar.HOUR_OF_DAY);
       StringBuffer sBuffer = new StringBuffer();
       sBuffer.append(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));
       sBuffer.append("/");
       sBuffer.append(Integer.toString((cal.get(Calendar.MONTH)+1)));
       sBuffer.append("/");
       sBuffer.append(Integer.toString(cal.get(Calendar.YEAR)));
       sBuffer.append(" ");
       // Hour 0 shows as 12 AM, 1-11 as AM, 12 as 12 PM, and 13-23 as 1-11 PM.
       if(i < 13){  
            if(i == 0)    sBuffer.append(Integer.toString(12));
            else{
                sBuffer.append(Integer.toString(i));
                if(i == 12) amPm = "PM";
            }
       } else {
            sBuffer.append(Integer.toString(i-12));
            amPm = "PM";
        }
        sBuffer.append(":");
        sBuffer.append(Integer.toString(cal.get(Calendar.MINUTE)));
        sBuffer.append(" ");
        sBuffer.append(amPm);

       return sBuffer.toString();
    }
    
    /**
     * Same 12-hour conversion as formatDateTime but returns only "hour:minute", without any AM or
     * PM marker.
     */
    public static String formatTime(Calendar cal, boolean bFlag){
       int i = cal.get(Calendar.HOUR_OF_DAY);
       StringBuffer sBuffer = new StringBuffer();
       if(i < 13){
            if(i == 0) sBuffer.append(Integer.toString(12));
            else        sBuffer.append(Integer.toString(i));
       } else { sBuffer.append(Integer.toString(i-12));}
        sBuffer.append(":");
        sBuffer.append(Integer.toString(cal.get(Calendar.MINUTE)));
       return sBuffer.toString();
    }

    //number of days counted from year 1 up to the given date
    public static int getDayCount( Calendar date){
    //Number of days per year = 365, so start with no of days = 365 * years 
        byte dom[] = new byte[]{31,28,31,30,31,30,31,31,30,31,30,31};
        // Counts 365 days per completed year plus one per fourth year; year 5, month index 2, day
        // 1 gives 1460+1+59+1 = 1521.
        int years = date.get(Calendar.YEAR);
        int days = ((years-1) * 365);
        days += (years-1)/4;

        // Only divisibility by 4 is checked, so every fourth year gets 29 days in February;
        // daysToDate uses the same rule.
        if( (years%4) == 0 ) //if present year is leap year then feb has 29
            dom[1] = 29;

        // MONTH is 0-based, so the loop adds the lengths of the months before the current one.
        for(int i=0; i< date.get(Calendar.MONTH);i++)
            days += dom[i];
        days += date.get(Calendar.DAY_OF_MONTH);
        
        return days;
    }
    

    /**
     * Reverses getDayCount into "day/month/year": 1521 gives year 4 and 60 days left, which walk
     * through January and February to "1/3/5".
     */
    public static String daysToDate(int days){
        byte dom[] = new byte[]{31,28,31,30,31,30,31,31,30,31,30,31};
        int year = 0, month=0,day=0;

        // Years are found with 365.25 days each, which matches getDayCount's one extra day per
        // fourth year.
        year = (int)(days/365.25);
        days -= (int)(year * 365.25);
        // A remainder of 0 means the last day of a leap year: 1461 gives year 4 and 0 left, so it
        // steps back to year 3 with 366 days and ends as "31/12/4".
        if(days == 0){          //31 December of a leap year
            year--; days = 366;
        }
        
        //leapyear
        if( ((year+1)%4) == 0 )
            dom[1] = 29;

        // Subtracts whole month lengths until the rest fits in the current month; month stays
        // 0-based until the next step.
        while(month<12){
            if(days <= dom[month])
                break;
            else
                days -= dom[month];
            month++;
        }
        
        day = days;
        // Converts the 0-based month and completed-year count into the 1-based values that are
        // printed.
        if(day>0){
            month+=1;year+=1;       //converting it to date/month/year format
        }
        
        return new StringBuffer().append(Integer.toString(day)).append("/")
	      .append(Integer.toString(month)).append("/")
              .append(Integer.toString(year)).toString();
    }

    /**
     * Splits a day count into "years:months:days" using 365.25-day years and 30.5-day months; 1000
     * gives 2 years, (1000-730.5)/30.5 = 8 months and (int)(269.5-244) = 25 days, so "2:8:25".
     */
    public static String formatYearMonthDay(int days){  //formats days into years
        String strFormat = "";
        int year = (int)(days/365.25);
        int month = (int)((days - year*365.25)/30.5);
        strFormat = new StringBuffer().append(Integer.toString(year)).append(":").
                    append(Integer.toString(month)).append(":").
                    append(Integer.toString((int)(days - year*365.25 - month*30.5))).toString();
        return strFormat;
    }

    //angle at subIndex thirds of the way from degStart forward to degEnd
    public static double interpolateAngle(double degStart, double degEnd, int subIndex){
        // The forward distance is taken modulo one turn, so from 350 to 20 it is 30 rather than
        // -330.
        double angleToRotate = degEnd - degStart;
        
        if(angleToRotate < 0) 
            angleToRotate += 360;
        
        // From 350 to 20, subIndex 1 gives 360, wrapped to 0, and subIndex 2 gives 370, wrapped to
        // 10; only one turn is removed, so subIndex should stay within 0..3.
        double ret = degStart + ((angleToRotate * subIndex)/3);
        if(ret >= 360) 
            ret -= 360;
        
        return ret;
    }

    /**
     * Returns null for a null string, and a one-element array holding the whole string when word
     * does not occur.
     */
    public static String[] splitString(String origStr, String word){
        int strLength = 0;
        String[] strList = null;
        if(origStr != null){
            strLength = origStr.length();
            Vector listValue = new Vector();
            if(origStr.indexOf(word) != -1){
                //split string with word as seperator
                int intPrevIndex = 0;
                // Every index is tested for a match, and the text between the previous match and
                // this one is added, so "a??b" gives "a", "" and "b", and a leading separator
                // gives a first empty element.
                for(int index = 0; index < strLength; index++){
                    if(index + word.length()<=strLength){
                        if(origStr.substring(index,index+word.length()).equals(word)){
                            listValue.addElement(origStr.substring(intPrevIndex,index));
                            intPrevIndex = index + word.length();
                        }
                    }
                }
                // A separator at the very end adds no trailing empty element, so "a?b?" gives just
                // "a" and "b".
                if(!origStr.endsWith(word))
                    listValue.addElement(origStr.substring(intPrevIndex,strLength));   
            }
            else
                listValue.addElement(origStr);
            
            // Copies the Vector into a String array of the same size and order.
            strList = new String[listValue.size()];
            for(int index2 = 0; index2 < listValue.size(); index2++){
                strList[index2] = listValue.elementAt(index2).toString();    
            }
        } //origStr sanity if
        return strList;
    }

    /**
     * Maps sign numbers 1-12 to fixed strings, with pairs 1/8, 2/7, 3/6, 9/12 and 10/11 sharing a
     * value; any other number returns "--".
     */
    public static String getSignLord(int month){
        String ret = "--";
        switch (month){
            case 2:
            case 7:
                ret = "\u00b6\u00c9\u00d6";
                break;
            case 3:
            case 6:
                ret = "\u00a4\u00c9\u00d6";
                break;
            case 4:
                ret = "S\u00c9";
                break;
            case 5:
                ret = "\u00ae";
                break;
            case 8:
            case 1:
                ret = "\u00a8\u00c9\u00c6";
                break;
            case 9:
            case 12:
                ret = "M\u00c9\u00d6\u00af\u00fb";
                break;
            case 10:
            case 11:
                ret = "\u00b6\u00c9";
                break;
        }
        return ret;
    }
    
    //the moment three fifths of the way from toAlign (sunrise) to toRef (sunset) of the same day
    static Calendar alignSeconds( Calendar toAlign, Calendar toRef ){
        
        // Starts from a copy of toAlign, so neither argument is changed; the result uses the
        // default time zone.
        Calendar retCal = Calendar.getInstance();
        retCal.setTime(toAlign.getTime());
        // Only hours and minutes count; from 6:00 to 18:00 this is (194400-64800)/5 = 25920
        // seconds, and the seconds field is set to that value, so the result depends on the
        // Calendar carrying it into minutes and hours (13:12:00); toRef earlier than toAlign gives
        // a negative value.
        retCal.set(Calendar.SECOND,((((toRef.get(Calendar.HOUR_OF_DAY)*3600)+(toRef.get(Calendar.MINUTE)*60))*3) - (((toAlign.get(Calendar.HOUR_OF_DAY)*3600)+(toAlign.get(Calendar.MINUTE)*60))*3))/5);
        
        return retCal;
    }

    /**
     * Turns the numeric fields of a ChartSettings into display strings; month, season and weekday
     * are 1-based and are shifted down by 1 to index their tables.
     */
    static DisplayFields buildDisplayFields(ChartSettings chartSettings){
        String monthNames[] = new String[]{"\u00cb\u00ba\u00c9\u00bd\u00fe ", "E\u00f2x\u00aa\u00c9\u00c9 ",
                "i\u00c9\u00d6\u00b1\u00c9\u00c9 ", "\u00b4\u00c9\u00de\u00ceS\u00c9E\u00f2 ", "v\u00c9x\u00c9\u00d6 ",
                "\u00a8\u00c9E\u00f2\u00ae\u00fa ", "E\u00d6\u00c6\u00f2\u00a6\u00c9 ",
                "\u00a8\u00c9\u00d2x\u00c9\u00a8\u00c9", "\u00a8\u00c9\u00e4\u00b9\u00c9 ",
                "\u00b4\u00c9\u00de\u00b9\u00c9\u00a6\u00c9 ", "\u00ca\u00a8\u00c9l\u00c9\u00d6x\u00c9 ",
                "E\u00f2E\u00c7\u00f2 "};
        String seasonNames[] = new String[]{"\u00b4\u00c9\u00ba\u00c9xi\u00c9 @\u00f1i\u00c9\u00d6",
                "O\u00c9\u00d2\u00b9\u00a8\u00c9 @\u00f1i\u00c9\u00d6",
                "\u00b4\u00c9\u00b9\u00c9\u00c7 @\u00f1i\u00c9\u00d6",
                "\u00b6\u00c9\u00ae\u00fan\u00c2\u00f9 @\u00f1i\u00c9\u00d6",
                "\u00bd\u00e4\u00fe\u00a8\u00c9xi\u00c9 @\u00f1i\u00c9\u00d6",
                "\u00ca\u00b6\u00c9\u00ca\u00b6\u00c9\u00ae\u00fa @\u00f1i\u00c9\u00d6"};
       	String[] dayCalName = new String[]{"\u00ae\u00fa\u00ca\u00b4\u00c9\u00b4\u00c9\u00c9\u00ae\u00fa",
                "\u00ba\u00c9\u00c9\u00e4\u00a8\u00c9\u00b4\u00c9\u00c9\u00ae\u00fa",
                "\u00a8\u00c9\u00c6M\u00c9\u00b1\u00c9\u00b4\u00c9\u00c9\u00ae\u00fa",
                "\u00a4\u00c9\u00d6v\u00c9\u00b4\u00c9\u00c9\u00ae",
                "M\u00c9\u00d6\u00af\u00f0\u00b4\u00c9\u00c9\u00c9\u00ae",
                "\u00b6\u00c9\u00d6G\u00f2\u00b4\u00c9\u00c9\u00ae\u00fa",
                "\u00b6\u00c9\u00cax\u00c9\u00b4\u00c9\u00c9\u00ae"};
        
         DisplayFields retF = new DisplayFields();
         // northward and night each pick one of two fixed strings.
         retF.halfYear = chartSettings.northward?"=k\u00c9\u00ae\u00fa\u00c9\u00aa\u00c9x\u00c9":"n\u00f9\u00caI\u00c9h\u00c9\u00c9\u00aa\u00c9x\u00c9";
         retF.dayNumber = Integer.toString(chartSettings.dayNumber);
         //day-name of month-year
         retF.date = new StringBuffer().append(Integer.toString(chartSettings.day)).append("-").
                append(monthNames[chartSettings.month-1]).append("-").
                 append(Integer.toString(chartSettings.year)).toString();
         // season must be 1..6 and month 1..12, or the lookup throws an
         // ArrayIndexOutOfBoundsException.
         retF.season = seasonNames[chartSettings.season-1];
         retF.dayTime = chartSettings.night?"\u00ba\u00c9\u00da\u00aa\u00c9\u00c9\u00c7\u00bai\u00c9\u00a8\u00c9x\u00c9":"\u00ba\u00c9\u00da\u00aa\u00c9\u00c9\u00e6n\u00f9\u00aa\u00c9";
         // dayTime is the day or night prefix, then ghati, a fixed separator, pala and a fixed
         // ending.
         retF.dayTime = new StringBuffer().append(retF.dayTime).append(Integer.toString(chartSettings.ghati)).append("x\u00c9\u00c9.")
                    .append(Integer.toString(chartSettings.pala)).append("\u00ca\u00b4\u00c9").toString();
         //weekday
         retF.weekday = dayCalName[chartSettings.weekday-1];
        return retF;
    }
    
    //overwrites the first record of the location store
    static int saveLatLonRecord(byte[] bytesData){
     // Returns 1 after replacing record 1 of the existing location store, or 0 when the store is
     // missing or has no record 1.
     RecordStore rs;
     try {
            rs = RecordStore.openRecordStore("LatLonRS", false);
            rs.getNextRecordID();
            // setRecord needs record 1 to exist; it does not create it.
            rs.setRecord(1,bytesData, 0, bytesData.length);
            rs.closeRecordStore();
            return 1;
     }catch (RecordStoreException ex) {
            ex.printStackTrace();
     }
   return 0;
  }
    //Finds the next (bForward) or previous record after id, wrapping around
    //returns its fields followed by its id and the number of records
    static String[] findAdjacentRecord(int id, boolean bForward){
        // Stores that cannot be opened, and a store with no readable record, make the method
        // return null.
        RecordStore rs = null;
        int countRec = 0;
        String strRec = "";
        try {
            rs = RecordStore.openRecordStore("LatLonRS", false);
            // Record ids run from 1 to getNextRecordID()-1; deleted ids in that range throw
            // InvalidRecordIDException and are passed over.
            countRec = rs.getNextRecordID();
            
            // At most countRec-1 steps are taken, enough to visit every id once; forward from 5
            // with countRec 6 wraps to 1, backward from 1 goes to 5, and if all others are deleted
            // the last step returns to id itself.
            for (int index = 1; index < countRec; index++) {
				if (bForward) {
					id++;
					if (id >= countRec)
						id = 1;
				} else {
					id--;
					if (id <= 0)
						id = countRec - 1;
				}
				// The first readable record found ends the search and closes the store before
				// returning.
				try {
					strRec = new String(rs.getRecord(id));
					// Appends the record id and the current record count as two extra fields, so a
					// seeded record gives its name, latitude, longitude, time zone, id and count.
					strRec += "?" + id + "?" + rs.getNumRecords();
					String[] string = splitString(strRec, "?");
					rs.closeRecordStore();
					return string;
				} catch (InvalidRecordIDException ex) {
                } catch (RecordStoreException ex) {
                }
            }
            rs.closeRecordStore();
        } catch (RecordStoreException ex) {
        }
        return null;
    }
    // Searches for 'prefix' as location and returns all location list to create a choicegroup
    static String[] searchByPrefix(String prefix){
        // A store that cannot be opened leaves countRec at 0, so the method returns an empty array
        // rather than null.
        RecordStore rs = null;
        int countRec = 0;
        String strRec = "";
        Vector vecSelVals = new Vector();
        
        try {
            rs = RecordStore.openRecordStore("LatLonRS", false);
            // Every id up to getNextRecordID()-1 is read, with deleted ids skipped by the caught
            // exceptions below.
            countRec = rs.getNextRecordID();
        } catch (RecordStoreException ex) {
        }

        for(int i=1; i<countRec; i++){
          try{
            strRec=new String(rs.getRecord(i));
            // Matches case-insensitively on the start of the whole record text, which begins with
            // the name; an empty prefix matches every record, and full record strings are returned
            // unsplit.
            if(strRec.toUpperCase().startsWith(prefix.toUpperCase())){
                vecSelVals.addElement(strRec);
               }
           }catch(InvalidRecordIDException ex){
            }catch (RecordStoreException ex) {
            }
        }
        
        if(rs != null){
            try {
                rs.closeRecordStore();
            } catch (RecordStoreNotOpenException ex) {
                ex.printStackTrace();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        }
        
        String[] selArr = new String[vecSelVals.size()];
        for(int i=0;i<vecSelVals.size();i++){
            selArr[i]=vecSelVals.elementAt(i).toString();
        }
        return selArr;
    }
    // adds, deletes or finds location info in the record store
    //mode - 0 get Geo info string with lat/lon
    //mode - 1 delete Geo record
    //mode - 2 add or update Geo record
    //mode - 3 delete all records
    static String[] manageRecord(String locName, int mode, byte[] rec){
         // If the store cannot be opened, numOfRec stays 0 and rs null, so no mode does anything
         // and null is returned.
         RecordStore rs = null;
         int numOfRec = 0;
         String strRec = "";
        try {
            rs = RecordStore.openRecordStore("LatLonRS", false);
            numOfRec = rs.getNextRecordID();
        } catch (RecordStoreException ex) {}

        for(int i=1; i<numOfRec; i++){
          try{
            // Mode 3 deletes every id in turn; ids already deleted throw InvalidRecordIDException
            // and are skipped.
            if(mode == 3){
                rs.deleteRecord(i);
                continue;
            }
            strRec=new String(rs.getRecord(i));
            strRec += "?" + i + "?" + rs.getNumRecords();
            String[] split = splitString(strRec,"?");
            // Mode 0 returns the first record whose name starts with locName, ignoring case, split
            // into its fields plus id and record count.
            if(split[0].toUpperCase().startsWith(locName.toUpperCase()) && mode == 0) {
                rs.closeRecordStore();
                return split;
            }
            
            // Modes 1 and 2 act only on a record whose name equals locName, ignoring case, and
            // only on the first such record.
            if(!split[0].equalsIgnoreCase(locName)) continue;
            
            if(mode == 1){
	        rs.deleteRecord(i);
                rs.closeRecordStore();
                return null;
            }else if(mode == 2 && rec != null){
                // Record 1 is never replaced here, so a name that matches only record 1 leads to a
                // new record appended after the loop.
                if(i == 1) continue;
	        rs.setRecord(i, rec, 0, rec.length);
                rs.closeRecordStore();
                return null;
            }
            
            }catch(InvalidRecordIDException ex){
            }catch (RecordStoreException ex) {
            }
        }
        
        // Reached when no early return happened; mode 2 then appends rec as a new record, and
        // every mode closes the store.
        if(rs != null){
            try {
                if(mode == 2 && rec != null)
                    rs.addRecord(rec, 0, rec.length);
                rs.closeRecordStore();
            } catch (RecordStoreException ex) {}
        }
        return null;
    }
    
    //init the geo query record store with initial data
    static void initLatLonStore(boolean bDropStore){   
          // With bDropStore the whole store is deleted first, so the seed records below are
          // written again.
          RecordStore rs = null;
          if(bDropStore){
		  try {
	            RecordStore.deleteRecordStore("LatLonRS");
	          } catch (RecordStoreException ex) {
	              ex.printStackTrace();
          	}
          }
          try {
              rs = RecordStore.openRecordStore("LatLonRS", true);
              // Seeds only an empty store, so an existing list is kept; each record is
              // name?latitude?longitude?time zone, with coordinates in the form parseCoordinate
              // reads.
              if(rs.getNumRecords() == 0){
                  //information about initial locations
                  
                  String str = "NEW DEHI?28.38N?77.12E?+5.30";      
                  byte[] rec = str.getBytes();
                  rs.addRecord(rec, 0, rec.length); 

                  str = "BOMBAY?18.58N?72.50E?+5.30";      
                  rec = str.getBytes();
                  rs.addRecord(rec, 0, rec.length);
                  
                  str = "Abu Dhabi?24.28N?54.22E?+4.0";
                  rec = str.getBytes();
                  rs.addRecord(rec, 0, rec.length);
                  
                  str = "Dubai?25.18N?55.18E?+4.0";
                  rec = str.getBytes();
                  rs.addRecord(rec, 0, rec.length);
                  
                  str = "CALIFORNIA?35.68N?117.58W?-8.00";         
                  rec = str.getBytes();
                  rs.addRecord(rec, 0, rec.length);
              }
              }catch (RecordStoreException ex) {
              }finally{ try {rs.closeRecordStore();} catch (RecordStoreException ex) {} }
    }
    
    /**
     * Returns null if the local Bluetooth device cannot be read, or if the mapped id is shorter
     * than 10 characters; otherwise returns its last 8 characters.
     */
    static String getDeviceId(){
      String id;
      try{
        LocalDevice theLocalDevice = LocalDevice.getLocalDevice();
        id = theLocalDevice.getBluetoothAddress();
      }catch(Exception e){
        return null;
      }
      // Digits are kept, A-F and a-f become '0'-'5' (A minus 17 and a minus 49 both give '0'), and
      // any other character becomes '0', so the result holds digits only.
      char[] idChar = id.toCharArray();
      for(int i=0; i<idChar.length; i++){
        if(idChar[i] > '/' && idChar[i] < ':') continue;
        if(idChar[i] > '@' && idChar[i] < 'G'){idChar[i]-=17;continue;}
        if(idChar[i] > '`' && idChar[i] < 'g'){idChar[i]-=49;continue;}
        idChar[i] = '0';
      }
      id = String.valueOf(idChar);
      // Because every character is a digit, callers can parse the last six characters as a number.
      if(id.length()<10) return null;
      return id.substring(id.length()-8);
    }
    
    /**
     * Writes one of two fixed records into record 1 of "MyPhoneData1", creating the store and the
     * record if needed; isMyPlaceDefault tells them apart.
     */
    static void saveMyPlace(boolean bUseDefault){
        RecordStore rs = null;
        byte[] rec = "MyPlace1?8.31N?77.00E?+5.30?.".getBytes();
        if(!bUseDefault)
            rec = "MyPlace?8.31N?77.10E?+5.30?".getBytes();   
       
        try {
            rs = RecordStore.openRecordStore("MyPhoneData1", true);
            // An empty store gets the record added as id 1; otherwise record 1 is overwritten.
            if(rs.getNumRecords() == 0)
                rs.addRecord(rec, 0, rec.length);
            else
                rs.setRecord(1, rec, 0, rec.length);
        }catch (RecordStoreException ex) { 
        }finally{ try { rs.closeRecordStore(); } catch (RecordStoreException ex) {} }
    }
    
    /**
     * Returns true only when record 1 of "MyPhoneData1" equals, character for character, the
     * default string saveMyPlace writes; a missing store or record gives false.
     */
    static boolean isMyPlaceDefault(){
      RecordStore rs;
      try{
       rs = RecordStore.openRecordStore("MyPhoneData1", false); 
       String stored = new String(rs.getRecord(1));
       rs.closeRecordStore();
       if(stored.compareTo("MyPlace1?8.31N?77.00E?+5.30?.") == 0)
         return true;
      }catch(RecordStoreException ree){}
      return false;
    }
    
    /**
     * Returns false when "ProphetReg" or its record 1 is missing or the device id is unavailable,
     * and otherwise compares the stored key with a value computed from the device id.
     */
    static boolean isRegistered(){
        RecordStore rs;
        String stored;
        
        try{
            rs = RecordStore.openRecordStore("ProphetReg", false); 
            stored = new String(rs.getRecord(1));
            rs.closeRecordStore();
        }catch(RecordStoreException ree){              
            return false;
        }
        
        // Takes the last six digits of the device id and reverses their order before parsing them
        // as a number.
        String devId = getDeviceId();
        if(devId == null) return false;
        devId = devId.substring(devId.length() - 6);
        char[] devData = devId.toCharArray();
        char[] invDevData = new char[6];
        for(int i=0;i<6;i++){
          invDevData[i] = devData[5-i];
        }
        // The stored text must equal the decimal form of the computed number exactly; leading
        // zeros or spaces make it fail.
        if(stored.compareTo(Long.toString((long) (((Long.parseLong(new String(invDevData))+3)*6)+987)))==0){
           return true;
        }else {
           return false; //Not valid key entered
        }
    }
    /**
     * Checks key against the same value isRegistered computes, and stores it only if it matches.
     */
    static boolean activateKey(String key){
        String devId = getDeviceId();
        if(devId == null) return false;
        devId = devId.substring(devId.length() - 6);
        char[] devData = devId.toCharArray();
        char[] invDevData = new char[6];
        for(int i=0;i<6;i++){
          invDevData[i] = devData[5-i];
        }
        // A match falls through to saving the key; any other key returns false at once.
        if(key.compareTo(Long.toString((long) (((Long.parseLong(new String(invDevData))+3)*6)+987)))==0){
        }else
          return false; //Not valid key entered
        
        RecordStore rs = null;
        byte[] rec = key.getBytes();
        try {
            
            // The registration store is created if needed, and the key is added as record 1 or
            // overwrites it.
            rs = RecordStore.openRecordStore("ProphetReg", true);
            if(rs.getNumRecords() == 0)
                rs.addRecord(rec, 0, rec.length);
            else
                rs.setRecord(1, rec, 0, rec.length);
        }catch (RecordStoreException ex) { 
        }finally{ try { rs.closeRecordStore(); } catch (RecordStoreException ex) {} }
        
      // Returns true after a matching key even if saving failed, since store exceptions are caught
      // and ignored.
      return true; 
    }

    //it will add no of seconds to date
    public static Calendar addSeconds(Calendar cal, long seconds){
        // Builds a new Calendar from the instant plus seconds*1000 milliseconds, leaving cal
        // unchanged; negative seconds move back, and the result uses the default time zone, not
        // cal's.
        Calendar newCal = Calendar.getInstance();
        Date d = cal.getTime();
        long time = d.getTime() + (seconds * 1000);
        d = new Date(time);
        newCal.setTime(d);
        return newCal;
    }
    
    /**
     * Computes the longitudes itself with AstroCalc, using the first element of moonPosition as
     * the moon longitude, and returns the same tithi index as getPositionInfo.
     */
    public static int getTithiIndex(Calendar c, double timeZone)
    {
	double sunLongitude = AstroCalc.sunLongitude(c,timeZone);
	double moonLongitude = AstroCalc.moonPosition(c,timeZone)[0];
	// A moon behind the sun is raised by one turn: sun 350 and moon 10 give 20, so index 1.
	double tithi = moonLongitude - sunLongitude;
	if(tithi<0) tithi+=360;
	return (int) tithi/12;
    }

    /**
     * Same difference as getTithiIndex; with 20 degrees, 20/12 = 1.667 has fraction 0.667, so it
     * returns 2.
     */
    public static int getTithiHalf(Calendar c, double timeZone)
    {
	double sunLongitude = AstroCalc.sunLongitude(c,timeZone);
	double moonLongitude = AstroCalc.moonPosition(c,timeZone)[0];
	double tithi = moonLongitude - sunLongitude;
	if(tithi<0) tithi+=360;
	tithi = (tithi/12);
	int half = 1;
	if(((tithi)-(long)tithi)<0.5f)
	{
		half = 1;
	}else{
		half = 2; 
	} 
	return half;
    }

    /**
     * Uses the same sum-of-longitudes formula as getPositionInfo.
     */
    public static int getYogaIndex(Calendar c,double timeZone)
    {
	double sunLongitude = AstroCalc.sunLongitude(c,timeZone);
	double moonLongitude = AstroCalc.moonPosition(c,timeZone)[0];
    	
        double yoga = (moonLongitude + sunLongitude) * 3.0 / 40.0;
       	// One subtraction of 27 is enough while both longitudes stay below 360.
       	if(yoga > 27) yoga -= 27;
	return((int)yoga);
    }



}
