/*
 * Computes one chart of angular positions for a place and moment, then turns it into tables and a
 * drawn grid. The constructor does all the work once. It converts the local time into t1, counted
 * in units of 36525 days. It gets the sun, the moon and its nodes, and five planets from orbital
 * elements via keplerLongitude, gets cusp angles from houseCusp, and fills values, labels, table,
 * houseBounds and settings. The build* methods and drawChart only read those fields, so they
 * reflect the constructor's moment. Static fields carry the sun vector and the Jupiter and Saturn
 * corrections between calls, so the call order inside the constructor matters and all instances
 * share that state.
 */
package DraroBex;

import java.util.Calendar;
import java.util.Date;

import unnamed.Canvas;
import unnamed.FontMetrics;
import unnamed.Image;
import unnamed.MathUtil;
import unnamed.TableModel;

public final class AstroCalc {
	/**
	 * Text of the grand total written by buildPlanetPositions; it stays "0.0" until that method
	 * has run.
	 */
	public String summary = "0.0";

	/**
	 * Vector of the body-1 orbit, written by keplerLongitude only when body is 1 and added to
	 * every later body's vector. Being static, it holds whatever the latest sun computation in any
	 * instance left.
	 */
	private static double   sunX   = 0.0;
	private static double   sunY   = 0.0;
	/**
	 * Jupiter corrections in index order: mean-longitude shift, perihelion term, eccentricity
	 * shift, distance-scale shift. The constructor fills them before jupiterLongitude reads them.
	 * saturnCorr below holds the same four terms for saturnLongitude. Both arrays are static, so a
	 * new instance overwrites them for all.
	 */
	private static double[] jupiterCorr = {0.0, 0.0, 0.0, 0.0};
	private static double[] saturnCorr = {0.0, 0.0, 0.0, 0.0};

	/**
	 * Degrees; houseCusp divides longitude by 15 so it can be added as hours.
	 */
	private double latitude;
	private double longitude;

	/**
	 * Hours subtracted from the local clock time before every time conversion.
	 */
	private double timeZone;
	/**
	 * Same expression as the ayanamsa subtracted in houseCusp, evaluated at the constructor's t1;
	 * only shown in buildInfoTable.
	 */
	private double ayanamsa;

	/**
	 * Copy of sidereal taken right after the first houseCusp call. It is needed because every
	 * later houseCusp call overwrites sidereal.
	 */
	private double chartSidereal;
	/**
	 * Local sidereal value in hours, range [0,24), rewritten as a side effect of each houseCusp
	 * call.
	 */
	private double sidereal;

	/**
	 * Eleven display names, index-aligned with values[0..10], table rows 0..10 and bodyCodes.
	 */
	private String[] planetNames = {"\u00b1\u00c9Mx\u00c9", "\u00ae\u00ca\u00b4\u00c9", "S\u00c9xp\u00f9",
			"\u00a8\u00c9\u00c6M\u00c9\u00b1\u00c9", "\u00a4\u00c9\u00d6v\u00c9", "M\u00c9\u00d6\u00af\u00fb",
			"\u00b6\u00c9\u00d6G\u00f2", "\u00b6\u00c9\u00cax\u00c9",
			"\u00ae\u00fa\u00c9\u00bd\u00d6\u00fe", "E\u00e4\u00f2i\u00c9\u00d6",
			"M\u00c9\u00d6\u00ca\u00b3\u00fdE\u00f2"};
	/**
	 * Short codes with the same index order as planetNames; drawChart joins those of one house
	 * with '.' and addText splits them again.
	 */
	private String[] bodyCodes = {"\u00b1\u00c9", "\u00ae", "S\u00c9", "\u00a8\u00c9\u00c6", "\u00a4\u00c9\u00d6",
			"M\u00c9\u00d6\u00af\u00fb", "\u00b6\u00c9\u00d6", "\u00b6\u00c9", "\u00ae\u00fa\u00c9",  "E\u00e4\u00f2",
			"M\u00c9\u00d6"};
	/**
	 * Twelve sign names indexed by (int)(angle / 30). All but the last end with a space so the
	 * degree text appended after them stays separate.
	 */
	private String[] signNames = {"\u00a8\u00c9\u00e4\u00b9\u00c9 ", "\u00b4\u00c9\u00de\u00b9\u00c9\u00a6\u00c9 ",
			"\u00ca\u00a8\u00c9l\u00c9\u00d6x\u00c9 ", "E\u00f2E\u00c7\u00f2 ",
			"\u00cb\u00ba\u00c9\u00bd\u00fe ", "E\u00f2x\u00aa\u00c9\u00c9 ",
			"i\u00c9\u00d6\u00b1\u00c9\u00c9 ", "\u00b4\u00c9\u00de\u00ceS\u00c9E\u00f2 ",
			"v\u00c9x\u00c9\u00d6 ", "\u00a8\u00c9E\u00f2\u00ae\u00fa ",
			"E\u00d6\u00c6\u00f2\u00a6\u00c9 ", "\u00a8\u00c9\u00d2x\u00c9\u00a8\u00c9"};
	/**
	 * Twenty angles in degrees. 0 is the cusp from houseCusp; 1 is solarLongitude; 2, 8 and 9 are
	 * the three outputs of moonPosition; 3 to 7 are the mars, mercury, jupiter, venus and saturn
	 * results; 10 is a second cusp; 11 to 19 are sums derived from these.
	 */
	private double[] values = new double[20];
	/**
	 * Display text per values entry: sign name, degrees within the sign, then optional suffixes.
	 */
	private String[] labels = new String[values.length];

	/**
	 * Replaced in the constructor by computeTable. Columns 0..8 come from Place.getDivisionSigns.
	 * Columns 9..11 hold house numbers 1..12 for rows 0..10 only.
	 */
	private int[][] table          = new int[values.length][12];
	/**
	 * Replaced by computeHouseCusps with a 12x3 array holding each house's start, cusp and end
	 * angle.
	 */
	private double[][] houseBounds   = (new double[13][3]);
	/**
	 * Rows 0..6 receive pattern counts per sign column 0..11; column 12 holds row totals and row 7
	 * holds column totals.
	 */
	private int[][] counts         = new int[8][13];

	/**
	 * Holds the time findSunrise returns (cusp meets solarLongitude); sunset holds the time
	 * findSunset returns (cusp meets the opposite point).
	 */
	private Calendar sunrise;
	private Calendar sunset;
	/**
	 * Source of periodIndex and periodDays for buildSummary and buildDayTable, looked up from
	 * values[2] before normalization.
	 */
	private ChartRecord record = new ChartRecord();
	String dateText;
	private ChartSettings settings = null;
	/**
	 * Carries the constructor's moment; computeHouseCusps, the period tables and the time table
	 * read it.
	 */
	private Calendar calendar = Calendar.getInstance();

	public AstroCalc(double lat, double lon, double tz, Date date) {
		latitude = lat;
		longitude = lon;
		timeZone = tz;
		calendar.setTime(date);
		double dayFraction = dayFraction(calendar, timeZone);
		long julianDay = Place.toJulianDay(calendar);
		// Every position formula below takes this t1; the same conversion is repeated in
		// solarLongitude, moonPosition and houseCusp for other moments.
		double t1 = (julianDay - 694025L + dayFraction) / 36525.0d;
		ayanamsa = 22.460148d + t1 * 1.396042d + t1 * 0.000308d * t1;
		// Must run before marsLongitude and the other planets, because the body-1 call inside sets
		// sunX and sunY, which those bodies add to their own vectors.
		this.values[1] = solarLongitude(calendar);
		// p1[0] is the true moon longitude, p1[1] the node and p1[2] the opposite node, all in
		// [0,360).
		double [] p1 = moonPosition(calendar, tz);
		this.values[2] = p1[0];
		this.values[8] = p1[1];
		this.values[9] = p1[2];
		this.values[0] = houseCusp(calendar);
		// Captured at once: the later houseCusp calls in findSunrise, findSunset and
		// computeHouseCusps overwrite sidereal.
		this.chartSidereal = this.sidereal;
		this.values[3] = marsLongitude(t1);
		this.values[4] = mercuryLongitude(t1);

		// mutual perturbation terms of Jupiter and Saturn
		double t3 = t1 / 5d + 0.1d;
		double frac;
		// 2π times the fractional part of a linear term turns revolutions into radians; the
		// subtraction of (long) frac keeps only the fraction for positive terms.
		double jup = 6.283185307179586d * ((frac = 0.65965d + t1 * 8.43029d) - (long) frac);
		double sat = 6.283185307179586d * ((frac = 0.73866d + t1 * 3.39476d) - (long) frac);
		double ura = 6.283185307179586d * ((frac = 0.67644d + t1 * 1.19019d) - (long) frac);
		// Angle built as 5×sat − 2×jup; its sines and cosines, with those of sat − jup, sat and
		// 3×(ura − sat), feed every correction below.
		double great = sat * 5d - jup * 2d;
		double uraSat = ura - sat;
		double satJup = sat - jup;
		double trigA = Math.sin(great);
		double trigB = Math.sin(great * 2d);
		double trigC = Math.cos(great);
		double trigD = Math.cos(great * 2d);

		double trigF = Math.sin(satJup);
		double trigG = Math.sin(satJup * 2d);
		double trigH = Math.sin(satJup * 3d);
		double trigI = Math.cos(satJup);
		double trigJ = Math.cos(satJup * 2d);
		double trigK = Math.cos(satJup * 3d);
		double trigL = Math.sin(sat);
		double trigM = Math.sin(sat * 2d);
		double trigN = Math.sin(sat * 3d);
		double trigO = Math.cos(sat);
		double trigP = Math.cos(sat * 2d);
		double trigQ = Math.cos(sat * 3d);
		double trigR = Math.sin(uraSat * 3d);
		// Degree shifts of the mean longitude and the perihelion term, then eccentricity and
		// distance shifts scaled by 1e-07 and 1e-06, first for Jupiter and then for Saturn.
		double jupLonCorr = (0.331d - t3 * 0.01d) * trigA - t3 * 0.064d * trigC + trigF * 0.014d
				+ (trigG * 0.018d - trigI * 0.034d * trigL - trigF * 0.036d * trigO);
		double jupPerCorr = trigA * 0.007d - trigC * 0.02d + trigL * (trigF * 0.007d + trigI * 0.034d + trigJ * 0.006d)
				+ trigO * (trigF * 0.038d + trigG * 0.006d - trigI * 0.007d)
				+ (trigM * (trigF * -0.005d + trigI * 0.004d) + trigP * (trigF * 0.004d + trigI * 0.006d));
		double jupEccCorr = (trigA * 3606d + (1289d - t3 * 580d) * trigC
				+ trigL * (trigF * -6764d - trigG * 1110d - 204d + trigI * 1284d)
				+ trigO * (trigF * 1460d - 817d + trigI * 6074d + trigJ * 992d + trigK * 508d)
				+ trigM * (trigF * -956d - trigI * 997d + trigJ * 480d)
				+ trigP * (trigF * -956d + trigG * 490d + 179d + trigI * 1024d - trigJ * 437d)) * 1e-07;
		double jupAxisCorr = (trigC * -263d + trigI * 205d + trigJ * 693d + trigK * 312d
				+ (trigL * (trigF * 299d + trigJ * 181d)
				+ trigO * (trigG * 204d + trigH * 111d - trigI * 337d - trigJ * 111d))) * 1e-06;
		double satLonCorr = (-0.814d + t3 * 0.018d - t3 * 0.017d * t3) * trigA
				+ ((-0.01d + t3 * 0.161d) * trigC - trigF * 0.149d - trigG * 0.041d - trigH * 0.015d)
				+ trigL * (-0.006d - trigG * 0.017d + trigI * 0.081d + trigJ * 0.015d)
				+ trigO * (trigF * 0.086d + trigI * 0.025d + trigJ * 0.014d + trigK * 0.006d);
		double satPerCorr = (0.077d + t3 * 0.007d) * trigA + (0.046d - t3 * 0.015d) * trigC - trigF * 0.007d
				- trigL * (trigF * 0.076d + trigG * 0.025d + trigH * 0.009d)
				+ trigO * (-0.073d - trigI * 0.15d + trigJ * 0.027d + trigK * 0.01d)
				+ trigQ * (trigF * -0.014d - trigI * 0.008d + trigJ * 0.014d)
				+ trigP * (trigF * -0.014d + trigG * 0.012d + trigI * 0.015d - trigJ * 0.013d);
		double satEccCorr = ((-7927d + t3 * 2548d) * trigA + (13381d + t3 * 1226d) * trigC
				+ (trigB * 248d - 305d + trigD + trigG * 412d)
				+ trigL * (12415d + (390d - t3 * 617d) * trigF + trigI * 26599d - trigJ * 4687d - trigK * 1870d
						- 821d * Math.cos(satJup * 4d))
				+ trigO * (163d - t3 * 611d - trigF * 12696d - trigG * 4200d - trigH * 1503d
						- 619d * Math.sin(satJup * 4d) - (282d + t3 * 1306d) * trigI)
				+ trigM * (-350d + trigF * 2211d - trigG * 2208d - trigH * 568d - trigI * 2780d + trigJ * 2022d)
				+ trigP * (-490d - trigF * 2842d - trigI * 1594d + trigJ * 2162d + trigK * 561d + trigR * 469d)) * 1e-07;
		double satAxisCorr = (trigA * 572d + trigC * 2933d + trigI * 33629d - trigJ * 3081d - trigK * 1423d
				- 671d * Math.cos(satJup * 4d)
				+ trigL * (1098d - trigF * 2812d + trigG * 688d - trigH * 393d + trigI * 2138d - trigJ * 999d - trigK * 642d)
				+ trigO * (-890d + trigF * 2206d - trigG * 1590d - trigH * 647d + trigI * 2285d + trigJ * 2172d + trigK * 296d)
				+ trigM * (trigG * -267d - trigI * 778d + trigJ * 495d + trigK * 250d)
				+ trigP * (trigF * -856d + trigG * 441d + trigJ * 296d + trigK * 211d)
				+ (trigN * (trigF * -427d + trigH * 398d) + trigQ * (trigI * 344d - trigK * 427d))) * 1e-06;

		// These stores must come before jupiterLongitude and saturnLongitude, which read the
		// static arrays instead of taking the terms as arguments.
		jupiterCorr[0] = jupLonCorr;
		jupiterCorr[1] = jupPerCorr;
		jupiterCorr[2] = jupEccCorr;
		jupiterCorr[3] = jupAxisCorr;
		saturnCorr[0] = satLonCorr;
		saturnCorr[1] = satPerCorr;
		saturnCorr[2] = satEccCorr;
		saturnCorr[3] = satAxisCorr;
		this.values[5] = jupiterLongitude(t1);
		this.values[6] = venusLongitude(t1);
		this.values[7] = saturnLongitude(t1);
		// Both searches call solarLongitude many times, so after them sunX and sunY no longer hold
		// the value for the constructor's moment.
		sunrise = findSunrise(calendar);
		sunset = findSunset(calendar);

		// ascendant at a weekday-dependent part of the day or night
		Calendar instance = Calendar.getInstance();
		instance.setTime(calendar.getTime());
		// One entry per weekday index, Sunday = 0. Values are seconds of a nominal 43200-second
		// half day, scaled below to the real day or night length. nightParts holds the same seven
		// numbers rotated by three places.
		long[] dayParts = {37440L, 31680L, 25920L, 20160L, 14400L, 8640L, 2880L};
		long[] nightParts = {14400L, 8640L, 2880L, 37440L, 31680L, 25920L, 20160L};
		long riseSeconds = sunrise.get(Calendar.HOUR_OF_DAY) * 3600 + sunrise.get(Calendar.MINUTE) * 60;
		long setSeconds = sunset.get(Calendar.HOUR_OF_DAY) * 3600 + sunset.get(Calendar.MINUTE) * 60;
		long dayLength = setSeconds - riseSeconds;
		// Sunday gives 0 and Saturday 6. Before the sunrise time the previous weekday is used,
		// wrapping 0 to 6, and the night is the one that began the previous evening.
		int weekday = instance.get(Calendar.DAY_OF_WEEK) - 1;
		if (instance.before(sunrise)) {
			instance.setTime(new Date(instance.getTime().getTime() - 86400000L));
			if (weekday == 0) {
				weekday = 6;
			} else {
				weekday--;
			}
		}
		double seconds;
		if (instance.after(sunrise) && instance.before(sunset)) {
			// Example: sunrise 6:00 (21600 s), day length 43200 s, weekday 0 gives 37440 × 43200 /
			// 43200 + 21600 = 59040 s, which is 16:24.
			seconds = dayParts[weekday] * dayLength / 43200L + riseSeconds;
		} else {
			// Night length is 86400 − dayLength counted from sunset. The sum can pass 86400, e.g.
			// 64800 + 37440 = 102240 s gives hour 28, which a lenient Calendar rolls into the next
			// day at 4:24.
			seconds = nightParts[weekday] * (86400L - dayLength) / 43200L + setSeconds;
		}
		int partHour = (int) (seconds / 3600.0);
		instance.set(Calendar.HOUR_OF_DAY, partHour);
		// The minute is one past the truncated value, e.g. 59040 s gives 24 + 1 = 25. A result of
		// 60 rolls into the next hour.
		instance.set(Calendar.MINUTE, (int) ((seconds - partHour * 3600) / 60.0) + 1);
		this.values[10] = houseCusp(instance);

		// Derived points are plain sums and multiples of raw angles. They may exceed 360 until the
		// loop below normalizes them.
		this.values[11] = this.values[0] +  this.values[2] + this.values[10];
		this.values[12] = this.values[11] + this.values[1];
		this.values[13] = this.values[12] + this.values[8];
		this.values[14] = this.values[0]*5d + this.values[10];
		this.values[15] = this.values[2]*8d + this.values[10];
		this.values[16] = this.values[10]*7d + this.values[1];
		this.values[17] = this.values[14] + this.values[15] + this.values[16];
		this.values[18] = (this.values[0] +  this.values[1] );
		this.values[19] = this.values[0] + this.values[2] + this.values[7];
		for (int i = 0; i < 20; i++)
		{
			// The sign index (int)(v / 30) must land in 0..11, so normalizeAngle has to return
			// [0,360). Example: 75.5 gives index 2 and 15.5 degrees formatted by Place.formatDms.
			this.values[i] = Place.normalizeAngle(this.values[i]);
			this.labels[i] = new StringBuffer().append(this.signNames[(int)(this.values[i] / 30.0d)]).append(Place.formatDms(this.values[i] - (int)(this.values[i] / 30.0d) * 30)).toString();
		}

		record = Place.getMansion(p1[0]);
		this.houseBounds = computeHouseCusps(this.calendar);
		this.table = computeTable();
		dateText = Place.formatDateTime(date);
		settings = computeDayInfo(date);
		// 694024 instead of 694025 shifts the moment one day later, so each planet is recomputed a
		// day ahead for comparison.
		double time1 = (julianDay - 694024L + dayFraction) / 36525.0d;
		double sunMean = 0.71455d + time1 * 99.99826d;
		// Recomputes the body-1 vector at time1, because findSunrise, findSunset and
		// computeDayInfo called solarLongitude for other moments in between. The Jupiter and
		// Saturn corrections from t1 are reused unchanged.
		keplerLongitude(360d * (sunMean - (long) sunMean), 258.76d + time1 * 0.323d, 0.016751d - time1 * 4.2E-05d, 0.0d, 1.0d, 1);
		double nextLon = marsLongitude(time1);
		// One of two suffixes is appended, chosen by whether the longitude a day later lies behind
		// the normalized current one, across 0 too.
		if (Place.normalizeAngle(nextLon - this.values[3]) > 180d) {
			this.labels[3] = new StringBuffer().append(this.labels[3]).append("\u00b4\u00c9G\u00f2").toString();
		} else {
			this.labels[3] = new StringBuffer().append(this.labels[3]).append("+\u00c9\u00e4\u00ae").toString();
		}

		nextLon = mercuryLongitude(time1);
		if (Place.normalizeAngle(nextLon - this.values[4]) > 180d) {
			this.labels[4] = new StringBuffer().append(this.labels[4]).append("\u00b4\u00c9G\u00f2").toString();
		} else {
			this.labels[4] = new StringBuffer().append(this.labels[4]).append("+\u00c9\u00e4\u00ae").toString();
		}

		nextLon = jupiterLongitude(time1);
		if (Place.normalizeAngle(nextLon - this.values[5]) > 180d) {
			this.labels[5] = new StringBuffer().append(this.labels[5]).append("\u00b4\u00c9G\u00f2").toString();
		} else {
			this.labels[5] = new StringBuffer().append(this.labels[5]).append("+\u00c9\u00e4\u00ae").toString();
		}

		nextLon = venusLongitude(time1);
		if (Place.normalizeAngle(nextLon - this.values[6]) > 180d) {
			this.labels[6] = new StringBuffer().append(this.labels[6]).append("\u00b4\u00c9G\u00f2").toString();
		} else {
			this.labels[6] = new StringBuffer().append(this.labels[6]).append("+\u00c9\u00e4\u00ae").toString();
		}

		nextLon = saturnLongitude(time1);
		if (Place.normalizeAngle(nextLon - this.values[7]) > 180d) {
			this.labels[7] = new StringBuffer().append(this.labels[7]).append("\u00b4\u00c9G\u00f2").toString();
		} else {
			this.labels[7] = new StringBuffer().append(this.labels[7]).append("+\u00c9\u00e4\u00ae").toString();
		}

		// A '#' is appended when a body lies within a per-body limit of values[1] (12, 17, 13, 11,
		// 9 and 15 degrees for bodies 2 to 7), measured with angularDistance.
		if (angularDistance(this.values[1], this.values[2]) <= 12) {
			this.labels[2] = new StringBuffer().append(this.labels[2]).append("#").toString();
		}

		if (angularDistance(this.values[1], this.values[3]) <= 17) {
			this.labels[3] = new StringBuffer().append(this.labels[3]).append("#").toString();
		}

		if (angularDistance(this.values[1], this.values[4]) <= 13) {
			this.labels[4] = new StringBuffer().append(this.labels[4]).append("#").toString();
		}

		if (angularDistance(this.values[1], this.values[5]) <= 11) {
			this.labels[5] = new StringBuffer().append(this.labels[5]).append("#").toString();
		}

		if (angularDistance(this.values[1], this.values[6]) <= 9) {
			this.labels[6] = new StringBuffer().append(this.labels[6]).append("#").toString();
		}

		if (angularDistance(this.values[1], this.values[7]) <= 15) {
			this.labels[7] = new StringBuffer().append(this.labels[7]).append("#").toString();
		}
	}


	// time of the day at which the ascendant meets the point opposite the sun
	private Calendar findSunset(Calendar base) {
		Calendar c = Calendar.getInstance();
		c.setTime(base.getTime());
		// The search starts at 0:00 of the base day and walks whole hours. It tracks the forward
		// gap from the cusp to the target, which shrinks while the cusp approaches. hRef starts at
		// 360, so the first hour can never stop the search.
		double hRef  = 360.0;
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// The target is the point opposite solarLongitude at midnight. It stays fixed for the
		// whole hour scan and is not updated as the hours pass.
		double cur = solarLongitude(c) + 180.0;
		if(cur > 360.0) { cur -= 360.0;}
		int h = 0;
		for(;;) {
			double hCycle;
			double h_a = houseCusp(c);
			// The gap lies in (0,360]. Once the cusp passes the target the gap jumps from near 0
			// to near 360, which is the test below.
			if(cur > h_a) {
				hCycle = cur - h_a;
			} else {
				hCycle = 360.0 - (h_a - cur);
			}
			// The gap grew, so the crossing fell in the previous hour. The method steps back one
			// hour and scans that hour minute by minute against a target recomputed for that hour.
			if(hRef < hCycle) {
				h--;
				c.set(Calendar.HOUR_OF_DAY, h);
				int h2 = h;
				double mCur = solarLongitude(c) + 180.0;
				if(mCur > 360.0) { mCur -= 360.0;}
				double mRef = 360.0;
				int m = 0;
				for(;;) {
					double mCycle;
					double m_a = houseCusp(c);
					if(mCur > m_a) {
						mCycle = mCur - m_a;
					} else {
						mCycle = 360.0 - (m_a - mCur);
					}
					if(mRef < mCycle) {
						m--;
						c.set(Calendar.MINUTE, m);
						// Returns the last minute whose gap was still shrinking, that is the
						// minute just before the cusp passed the target.
						return c;
					}
					mRef = mCycle;
					if(++m < 60) {
						c.set(Calendar.MINUTE, m);
						continue;
					}
					// No crossing within minutes 0..59, so the scan moves to the next hour at
					// minute 0 and keeps mRef.
					c.set(Calendar.HOUR_OF_DAY, h2 + 1);
					m = 0;
					c.set(Calendar.MINUTE, 0);
				}
			}
			hRef = hCycle;
			h++;
			// Hours past 23 roll into the next day under a lenient Calendar, so the search can end
			// on the following date.
			c.set(Calendar.HOUR_OF_DAY, h);
		}
	}

	// time of the day at which the ascendant meets the sun
	private Calendar findSunrise(Calendar base) {
		Calendar c = Calendar.getInstance();
		c.setTime(base.getTime());
		double hRef  = 360.0;
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// Same two-stage hour-then-minute search as findSunset, but the target is the
		// solarLongitude value itself instead of its opposite point.
		double cur = solarLongitude(c);
		int h = 0;
		for(;;) {
			double hCycle;
			double h_a = houseCusp(c);
			if(cur > h_a) {
				hCycle = cur - h_a;
			} else {
				hCycle = 360.0 - (h_a - cur);
			}
			if(hRef < hCycle) {
				h--;
				c.set(Calendar.HOUR_OF_DAY, h);
				double mCur = solarLongitude(c);
				double mRef = 360.0;
				int h2 = h;
				int m = 0;
				for(;;) {
					double mCycle;
					double m_a = houseCusp(c);
					if(mCur > m_a) {
						mCycle = mCur - m_a;
					} else {
						mCycle = 360.0 - (m_a - mCur);
					}
					if(mRef < mCycle) {
						m--;
						c.set(Calendar.MINUTE, m);
						return c;
					}
					mRef = mCycle;
					if(++m < 60) {
						c.set(Calendar.MINUTE, m);
						continue;
					}
					c.set(Calendar.HOUR_OF_DAY, h2 + 1);
					m = 0;
					c.set(Calendar.MINUTE, 0);
				}
			}
			hRef = hCycle;
			h++;
			c.set(Calendar.HOUR_OF_DAY, h);
		}
	}

	// steps back by hours to the previous change of the index, then forward by minutes to its exact time
	private static String formatYogaTime(Calendar base, double timeZone, int dir) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(base.getTime());
		// With dir 1 it walks back to the previous value, then forward to the first minute of the
		// current value: the start. With dir −1 it walks forward an hour at a time to the next
		// value, then back minute by minute to the last minute of the current value: the end. The
		// result reads "day - hour:minute" with no zero padding, e.g. "7 - 9:5".
		int start = Place.getYogaIndex(calendar, timeZone);
		int diff;
		do {
			diff = Place.getYogaIndex(calendar = Place.addSeconds(calendar, dir * -3600), timeZone);
		} while (start == diff);
		while (diff == Place.getYogaIndex(calendar = Place.addSeconds(calendar, dir * 60), timeZone)) {
		}
		return new StringBuffer().append(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH))).append(" - ").append(calendar.get(Calendar.HOUR_OF_DAY)).append(":").append(calendar.get(Calendar.MINUTE)).toString();
	}

	private static String formatKaranaTime(Calendar base, double timeZone, int dir) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(base.getTime());
		// Same start or end search as formatYogaTime, tracking Place.getTithiHalf.
		int start = Place.getTithiHalf(calendar, timeZone);
		int diff;
		do {
			diff = Place.getTithiHalf(calendar = Place.addSeconds(calendar, dir * -3600), timeZone);
		} while (start == diff);
		while (diff == Place.getTithiHalf(calendar = Place.addSeconds(calendar, dir * 60), timeZone)) {
		}
		return new StringBuffer().append(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH))).append(" - ").append(calendar.get(Calendar.HOUR_OF_DAY)).append(":").append(calendar.get(Calendar.MINUTE)).toString();
	}

	private static String formatTithiTime(Calendar base, double timeZone, int dir) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(base.getTime());
		// Same start or end search, tracking Place.getTithiIndex.
		int start = Place.getTithiIndex(calendar, timeZone);
		int diff;
		do {
			diff = Place.getTithiIndex(calendar = Place.addSeconds(calendar, dir * -3600), timeZone);
		} while (start == diff);
		while (diff == Place.getTithiIndex(calendar = Place.addSeconds(calendar, dir * 60), timeZone)) {
		}
		return new StringBuffer().append(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH))).append(" - ").append(calendar.get(Calendar.HOUR_OF_DAY)).append(":").append(calendar.get(Calendar.MINUTE)).toString();
	}

	private static String formatNakshatraTime(Calendar base, double timeZone, int dir) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(base.getTime());
		// Index of the moon-longitude segment 40/3 degrees wide, e.g. 100° gives (int)(300 / 40) =
		// 7.
		int start = (int)(moonPosition(calendar, timeZone)[0] * 3D / 40D);
		int diff;
		do {
			diff = (int)(moonPosition(calendar = Place.addSeconds(calendar, dir * -3600), timeZone)[0] * 3D / 40D);
		} while (start == diff);
		while (diff == (int)(moonPosition(calendar = Place.addSeconds(calendar, dir * 60), timeZone)[0] * 3D / 40D)) {
		}
		return new StringBuffer().append(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH))).append(" - ").append(calendar.get(Calendar.HOUR_OF_DAY)).append(":").append(calendar.get(Calendar.MINUTE)).toString();
	}

	/**
	 * Days from noon UT of the calendar's date to its moment: the clock time less the zone, less 12
	 * hours, because the epoch 694025 of t1 and the sidereal term in houseCusp count the day from
	 * noon. Example: 14:30 at timeZone 5.5 gives (14.5 - 5.5 - 12) / 24 = -0.125.
	 */
	private static double dayFraction(Calendar base, double timeZone) {
		return (base.get(Calendar.HOUR_OF_DAY) + base.get(Calendar.MINUTE) / 60d - timeZone - 12d) / 24d;
	}

	/**
	 * sunLongitude with the instance timeZone. Because it passes body 1 to keplerLongitude, every
	 * call also rewrites the static sunX and sunY.
	 */
	private double solarLongitude(Calendar base) {
		return sunLongitude(base, timeZone);
	}

	public static double sunLongitude(Calendar base, double timeZone) {
		double dayFraction = dayFraction(base, timeZone);
		long julianDay = Place.toJulianDay(base);
		double t1 = (julianDay-694025L+dayFraction)/36525.0;
		// The mean longitude as 360 times a fractional revolution, then the perihelion-like angle
		// and the eccentricity; inclination 0 and distance scale 1.
		double rad1 = 0.71455d+t1*99.99826d - (long)(0.71455d+t1*99.99826d);
		rad1 = 360d*rad1;
		double rad2 = 258.76d + t1 * 0.323d;
		double rad3 = 0.016751d - t1 * 0.000042d;
		return keplerLongitude(rad1, rad2, rad3, 0.0d, 1.0d, 1);
	}

	// returns the moon's longitude, its node and the opposite node
	public static double[] moonPosition(Calendar base, double timeZone) {
		// p[0] is the true moon longitude, p[1] the node angle and p[2] the opposite node, each in
		// [0,360).
		double p[] = new double[3];
		double dayFraction = dayFraction(base, timeZone);
		long julianDay = Place.toJulianDay(base);
		double t1 = (julianDay-694025L+dayFraction)/36525.0;
		double sunLon = 0.71455d+t1*99.99826d;
		sunLon = 360d*(sunLon - (long)sunLon);
		double sunPerigee = 258.76d + t1 * 0.323d;
		double moonLon = 0.68882d+t1*1336.851353d;
		moonLon = 360d*(moonLon - (long)(moonLon));
		double moonNode = 0.8663d+t1*11.298994d-t1*0.00003d*t1;
		moonNode = 360d*(moonNode - (long)(moonNode));
		// This angle decreases with t1, so its fractional part can be negative; a single +360
		// brings it into range.
		double nodeMean = 0.65756d-t1*5.376495d;
		double moonTiltNode = 360d*(nodeMean - (long)nodeMean);
		if(moonTiltNode < 0.0d) {
			moonTiltNode += 360d;
		}
		// Arguments of the periodic terms, converted from degrees to radians with π/180.
		double moonAnomaly = 0.017453292519943295d * (moonLon - moonNode);
		double sunAnomaly = 0.017453292519943295d * (sunLon - sunPerigee);
		double elongation = 0.017453292519943295d * (moonLon - sunLon);
		double nodeDistance = 0.017453292519943295d * (moonLon - moonTiltNode);
		// Sum of periodic corrections in degrees added to the mean moon longitude, applied in
		// several partial sums.
		double moonLonSum = moonLon + 6.2888d * Math.sin(moonAnomaly) + 0.2136d * Math.sin(moonAnomaly * 2d)
				+ 0.01d * Math.sin(moonAnomaly * 3d) + 1.274d * Math.sin(elongation * 2d - moonAnomaly)
				+ 0.0085d * Math.sin(elongation * 4d - moonAnomaly * 2d);
		moonLonSum = moonLonSum - 0.0347d * Math.sin(elongation) + 0.6583d * Math.sin(elongation * 2d)
				+ 0.0039d * Math.sin(elongation * 4d) - 0.1856d * Math.sin(sunAnomaly)
				- 0.0021d * Math.sin(sunAnomaly * 2d) + 0.0052d * Math.sin(moonAnomaly - elongation);
		moonLonSum = moonLonSum - 0.0588d * Math.sin(moonAnomaly * 2d - elongation * 2d)
				+ 0.0572d * Math.sin(elongation * 2d - moonAnomaly - sunAnomaly)
				+ 0.0533d * Math.sin(moonAnomaly + 2d * elongation)
				+ 0.0458d * Math.sin(elongation * 2d - sunAnomaly) + 0.041d * Math.sin(moonAnomaly - sunAnomaly)
				- 0.0305d * Math.sin(moonAnomaly + sunAnomaly);
		moonLonSum = moonLonSum - 0.0237d * Math.sin(nodeDistance * 3d - moonAnomaly)
				- 0.0153d * Math.sin(nodeDistance * 2d - elongation * 2d)
				+ 0.0107d * Math.sin(elongation * 4d - moonAnomaly)
				- 0.0079d * Math.sin(-moonAnomaly + sunAnomaly + elongation * 2d)
				- 0.0068d * Math.sin(sunAnomaly + 2d * elongation) + 0.005d * Math.sin(sunAnomaly + elongation);
		moonLonSum = moonLonSum - 0.0023d * Math.sin(moonAnomaly + elongation)
				+ 0.004d * Math.sin(moonAnomaly * 2d + elongation * 2d)
				+ 0.004d * Math.sin(moonAnomaly - sunAnomaly + elongation * 2d)
				- 0.0037d * Math.sin(moonAnomaly * 3d - elongation * 2d)
				- 0.0026d * Math.sin(moonAnomaly - 2d * elongation + nodeDistance * 2d)
				+ 0.0027d * Math.sin(moonAnomaly * 2d - sunAnomaly);
		moonLonSum = moonLonSum - 0.0024d * Math.sin(moonAnomaly * 2d + sunAnomaly - elongation * 2d)
				+ 0.0022d * Math.sin(elongation * 2d - sunAnomaly * 2d)
				- 0.0021d * Math.sin(moonAnomaly * 2d + sunAnomaly)
				+ 0.0021d * Math.sin(moonTiltNode * 0.017453292519943295d)
				+ 0.0021d * Math.sin(elongation * 2d - moonAnomaly - sunAnomaly * 2d);
		moonLonSum = moonLonSum - 0.0018d * Math.sin(moonAnomaly + 2d * elongation - nodeDistance * 2d)
				+ 0.0012d * Math.sin(elongation * 4d - moonAnomaly - sunAnomaly)
				- 0.0008d * Math.sin(elongation * 3d - moonAnomaly);
		// 0.0349... is 2π/180, so this term uses the sine of twice the distance from the node; the
		// constant 0.004 is added afterwards.
		double moonTrue = moonLonSum - 0.1143d * Math.sin(0.03490658503988659d * (moonLonSum - moonTiltNode)) + 0.004d;
		if(moonTrue >= 360d) {
			moonTrue -= 360d;
		}
		if(moonTrue < 0.0d) {
			moonTrue += 360d;
		}

	 p[0] = moonTrue;
	 p[1] = moonTiltNode;
	 // Opposite node, 180 degrees away and wrapped once into [0,360).
	 p[2] = moonTiltNode + 180d;
	 if(p[2] >= 360d) {
		 p[2] -= 360d;
	 }
		return p;
	}

	/**
	 * Angle of the cusp for the calendar's moment. It gets the local sidereal value in hours and
	 * stores it in sidereal. It takes the arctangent of −cos(g) over (tan(latitude)·sin(rad1) +
	 * sin(g)·cos(rad1)), fixes the quadrant against g×15 + 90, and subtracts ayanamsa. The result
	 * is the input for values[0], values[10], the rise and set searches and computeHouseCusps.
	 */
	private double houseCusp(Calendar base) {
		double houseCusp;
		double dayFraction = dayFraction(base, timeZone);
		long julianDay = Place.toJulianDay(base);
		double t1 = (julianDay-694025L+dayFraction)/36525.0;
		double[] p = moonPosition(base, timeZone);
		double ayanamsa = 22.460148d + t1 * 1.396042d + t1 * 0.000308d * t1;
		// rad1 is linear in t1 plus a small cosine term of ayanamsa + node. The sum inside the
		// cosine is in degrees yet passed straight to Math.cos.
		double rad1 = 23.452294d-t1*0.0130125d+0.00426d*Math.cos(ayanamsa + p[1]);
		double g = 0.2769d+t1*100.00214d;
		// Combines a fractional day term, the universal time in hours (dayFraction counts from
		// noon, hence the 12) and longitude/15, then keeps the fractional part of a day, e.g. a
		// raw 30.5 hours becomes 6.5.
		g = (24d * (g - (long)g) + (dayFraction*24d+12d) + longitude/15d) / 24d;
		g = 24d * (g - (long)g);
		if(g < 0.0d) {
			g += 24d;
		}
		// Side effect: each call leaves this moment's value in the sidereal field.
		sidereal = g;
		rad1 = rad1*0.017453292519943295d;
		// Reference angle g×15 + 90 in [0,360), used to pick which of the two arctangent solutions
		// applies.
		double g2 = g*15d + 90d;
		if (g2 >= 360d) {
			g2 -= 360d;
		}
		g = g*Math.PI/12d;
		double latRad = latitude*0.017453292519943295d;
		// At zero latitude and g = 0 the numerator's sign gives no quadrant information, so the
		// method returns 90 directly without subtracting ayanamsa.
		if(g==0.0d && latRad==0.0d) {
			return 90d;
		}
		houseCusp = -Math.cos(g)/(Math.sin(latRad)*Math.sin(rad1)/Math.cos(latRad)+Math.sin(g)*Math.cos(rad1));
		houseCusp = MathUtil.atan(houseCusp);
		houseCusp = houseCusp/0.017453292519943295d;
		// MathUtil.atan gives a half-turn range, so negative results move into [0,180). The
		// half-turn is added again when the reference angle lies more than 75 degrees ahead.
		if(houseCusp < 0.0d) {
			houseCusp += 180d;
		}
		if(g2-houseCusp>75d) {
			houseCusp=houseCusp+180d;
		}
		// After the subtraction the value is wrapped into range. It is lowered only when the
		// reference angle exceeds it by more than 360.
		houseCusp = houseCusp-ayanamsa;
		if(houseCusp < 0.0D) {
			houseCusp += 360d;
		}
		if(g2-houseCusp>360d) {
			houseCusp -= 360d;
		}
		return houseCusp;
	}
	private static double marsLongitude(double t1) {
		// Every planet uses this pattern: mean longitude as 360 times a fractional revolution,
		// then perihelion, eccentricity, inclination and distance scale, each linear in t1, passed
		// to keplerLongitude with its own body number.
		double rad1 = 0.75358d+t1*53.16751d - (long)(0.75358d+t1*53.16751d);
		rad1 = 360d*rad1;
		double rad2 = 311.76d + t1*0.445d;
		double rad3 = 0.093313d - t1*0.000092d;
		double rad4 = 1.850333d + t1*0.000675d;
		return keplerLongitude(rad1, rad2, rad3, rad4, 1.5237d, 4);
	}

	private static double mercuryLongitude(double t1) {
		double rad1 = 0.43255d+t1*415.20187d - (long)(0.43255d+t1*415.20187d);
		rad1 = 360d*rad1;
		double rad2 = (53.44d + t1*0.159d);
		double rad3 = 0.205614d+t1*0.00002d;
		double rad4 = (7.00288d+t1*0.001861d);
		return keplerLongitude(rad1, rad2, rad3, rad4, 0.3871d, 2);
	}

	private static double venusLongitude(double t1) {
		double rad1 = 0.88974d+t1*162.54949d - (long)(0.88974d+t1*162.54949d);
		rad1 = 360d*rad1;
		double rad2 = (107.7d + t1*0.012d);
		double rad3 = 0.00682d-t1*0.000048d;
		double rad4 = 3.39363d + t1*0.001d;
		return keplerLongitude(rad1, rad2, rad3, rad4, 0.72333d, 3);
	}

	private static double jupiterLongitude(double t1) {
		double rad1 = 0.59886d+t1*8.43029d - (long)(0.59886d+t1*8.43029d);
		// The static jupiterCorr terms shift the mean longitude, eccentricity and distance. The
		// perihelion term is added as jupiterCorr[1] divided by the corrected eccentricity.
		rad1 = 360d*rad1+jupiterCorr[0];
		double rad2 = (350.26d + t1*0.214d);
		double rad3 = 0.048335d-t1*0.000164d + jupiterCorr[2];
		double rad4 = 1.308376d-t1*0.005696d;
		double rad5 = 5.2026d+jupiterCorr[3];
		return keplerLongitude(rad1, rad2 + jupiterCorr[1] / rad3, rad3, rad4, rad5, 5);
	}

	private static double saturnLongitude(double t1) {
		double rad1 = 0.67807d+t1*3.39476d - (long)(0.67807d+t1*3.39476d);
		// Same use of corrections as jupiterLongitude, taken from the static saturnCorr array.
		rad1 = 360d*rad1+saturnCorr[0];
		double rad2 = (68.64d + t1*0.562d);
		double rad3 = 0.055862d-t1*0.000346d + saturnCorr[2];
		double rad4 = 2.49252d-t1*0.00392d;
		double rad5 = 9.5547d+saturnCorr[3];
		return keplerLongitude(rad1, rad2 + saturnCorr[1] / rad3, rad3, rad4, rad5, 6);
	}

	// geocentric longitude from orbital elements; body 1 stores the sun's vector
	private static double keplerLongitude(double meanLongitude, double perihelion, double eccentricity, double inclination, double axis, int body) {
		// Mean anomaly in degrees, raised once by 360 when negative.
		double anomaly = meanLongitude - perihelion;
		if(anomaly < 0.0d) {
			anomaly += 360d;
		}
		double J = anomaly*0.017453292519943295d;
		// Starts Newton's method for Kepler's equation C − e·sin C = J, with e the eccentricity and
		// C as the first guess J + e·sin J.
		double C = J + eccentricity*Math.sin(J);
		double m;
		double slope;
		// Newton iteration for Kepler's equation
		do {
			m = C - eccentricity*Math.sin(C) - J;
			slope = 1.0d - eccentricity*Math.cos(C);
			C -= m / slope;
		} while (Math.abs(m/slope) > 0.01d);
		// Distance from the focus, scaled by axis.
		double radius = axis*(1.0d-eccentricity*Math.cos(C));
		// tanrad3 equals sqrt((1−e)/(1+e)), so h3 = atan(tan(C/2) / tanrad3) is half the true
		// anomaly. A negative result is lifted by π so that h4 lies in [0,2π).
		double tanrad3 = Math.tan(0.7853981633974483d - MathUtil.atan(eccentricity/Math.sqrt(1.0d-eccentricity*eccentricity)) / 2.0d);
		double h3 = MathUtil.atan(Math.tan(C/2.0d) / tanrad3);
		if (h3 < 0.0d) {
			h3 += 3.141592653589793d;
		}
		double h4 = h3 * 2.0d;
		double nodeRad = perihelion * 0.017453292519943295d;
		double inclRad = inclination * 0.017453292519943295d;
		// Angle from the perihelion; the inclination terms then tilt the x and y components of the
		// vector.
		double MRad = h4 + nodeRad;
		double nRace = MRad - inclRad;
		double tilt = 1.0d - Math.cos(inclRad);
		double h5 = (Math.cos(MRad) + Math.sin(nRace) * Math.sin(inclRad) * tilt) * radius;
		double h6 = (Math.sin(MRad) - Math.sin(nRace) * Math.cos(inclRad) * tilt) * radius;
		// Only the body-1 call stores the vector; every later call, body 1 included, adds the
		// stored vector to its own.
		if (body==1) {
			sunX = h5;
			sunY = h6;
		}
		double x = sunX + h5;
		double y = sunY + h6;
		// Manual two-argument arctangent to [0,360): 180 is added when x < 0, and 360 when x ≥ 0
		// and y < 0. For example x = −1, y = 1 gives −45 + 180 = 135.
		double result = MathUtil.atan(y/x) / 0.017453292519943295d;
		if (x < 0.0d) {
			result += 180d;
		} else if (y < 0.0d) {
			result += 360d;
		}
		return result;
	}

	/**
	 * Walks nine period lengths in years, which sum to 120. Each major period splits into nine
	 * sub-periods of major × minor × 3.04375 days, with 3.04375 = 365.25/120, so the sub-periods
	 * of one major add up to its length in years. The walk finds the first sub-period ending after
	 * both the chart date and today, and reports age, names and end date, separated by '?'.
	 */
	final String buildSummary() {
		int[] periodYears = { 7, 20,  6, 10, 7, 18, 16, 19, 17 };
		String[] periodNames =
				{ "E\u00e4\u00f2", "\u00b6\u00c9\u00d6", "\u00ae", "S\u00c9", "\u00a8\u00c9\u00c6", "\u00ae\u00fa\u00c9", "M\u00c9\u00d6\u00af\u00fb", "\u00b6\u00c9", "\u00a4\u00c9\u00d6" };
		int today = Place.getDayCount(Calendar.getInstance());
		int chartDay = Place.getDayCount(calendar);
		// Start of the current major period in the day counts of Place.getDayCount: the chart day
		// plus record.periodDays, minus that period's full length.
		double end = chartDay + record.periodDays - (int)(periodYears[record.periodIndex] * 365.25D);
		int major = record.periodIndex;
		String text = new StringBuffer().append(Place.getMansionPada(values[2])).append("?").toString();
		for(int i = 0; i < 7; i++) {
			int minor = major;
			for(int m = 0; m < 9; m++) {
				// Example: major 7 and minor 20 add 7 × 20 × 3.04375 = 426.125 days to the running
				// end.
				if((end += periodYears[major] * periodYears[minor] * 3.04375D) > chartDay && today < end) {
					int elapsed = Place.getDayCount(Calendar.getInstance()) - chartDay;
					// Age from chart day to today: elapsed 4000 days gives 10 years, then (4000 −
					// 3652.5) / 30.5 gives 11 months.
					int years = (int)(elapsed / 365.25D);
					text = new StringBuffer().append(text)
							.append(new StringBuffer().append(Integer.toString(years)).append(":")
									.append(Integer.toString((int)((elapsed - years * 365.25D) / 30.5D))).toString())
							.append("?").append(periodNames[major]).append(">").append(periodNames[minor])
							.append("?").append(Place.daysToDate((int) end)).append("?")
							.append(Place.formatYearMonthDay((int) end - chartDay)).toString();
					break;
				}
				if(++minor > 8) minor = 0;
			}
			// The break only leaves the inner loop; this test stops the outer walk once the
			// matching sub-period has been appended.
			if(today < end)
				break;
			if(++major > 8) major = 0;
		}
		// If no sub-period in seven majors ends after today, only the first field is returned,
		// followed by the fixed filler.
		return new StringBuffer().append(text).append("..?..?..?..?..?..").toString();
	}

	/**
	 * Draws a 4x4 grid and fills the centre 2x2 block with 0x00FFFFFF. The body codes of each
	 * house go in the outer cells, clockwise from house 1 in the second top cell, with house 12 in
	 * the top-left corner. The ayanamsa argument selects the table column of house numbers (9..11)
	 * and must be 0..11. txt must split on '?' into at least four parts.
	 */
	public final Image drawChart(int width, int height, int column, String dateText, FontMetrics font, String summary) {
		Image image = Image.createEmpty(width, height, -1);
		width -= 2;
		height -= 2;
		Canvas canvas = image.getCanvas();
		canvas.setFont(font);
		canvas.drawRect(0, 0, width, height);
		canvas.drawLine(0, height / 4, width, height / 4);
		canvas.drawLine(0, height / 2, width, height / 2);
		canvas.drawLine(0, height * 3 / 4, width, height * 3 / 4);
		canvas.drawLine(width / 4, 0, width / 4, height);
		canvas.drawLine(width / 2, 0, width / 2, height);
		canvas.drawLine(width * 3 / 4, 0, width * 3 / 4, height);
		canvas.setColor(0x00FFFFFF);
		canvas.fillRect(1 + width / 4, 1 + height / 4, width / 2 - 1, height / 2 - 1);
		canvas.setColor(0);
		String[] houses = new String[13];
		for(int i = 1; i < 13; i++) {
			houses[i] = "";
			for(int j = 0; j < 11; j++) {
				// A body appears only where its table value is 1..12; a value of 0 places it
				// nowhere.
				if(this.table[j][column] == i) {
					houses[i] = houses[i] + this.bodyCodes[j] + ".";
				}
			}
		}
		// Cell width plus a small margin, passed to addText as the width that sets wrapping and
		// row height.
		int addWidth = (width + 4) / 4;
		addText(houses[12], canvas, 2, 0, addWidth);
		addText(houses[1], canvas, 2 + width / 4, 0, addWidth);
		addText(houses[2], canvas, 2 + width / 2, 0, addWidth);
		addText(houses[3], canvas, 2 + width * 3 / 4, 0, addWidth);
		addText(houses[4], canvas, 2 + width * 3 / 4, height / 4, addWidth);
		addText(houses[5], canvas, 2 + width * 3 / 4, height / 2, addWidth);
		addText(houses[6], canvas, 2 + width * 3 / 4, height * 3 / 4, addWidth);
		addText(houses[7], canvas, 2 + width / 2, height * 3 / 4, addWidth);
		addText(houses[8], canvas, 2 + width / 4, height * 3 / 4, addWidth);
		addText(houses[9], canvas, 2, height * 3 / 4, addWidth);
		addText(houses[10], canvas, 2, height / 2, addWidth);
		addText(houses[11], canvas, 2, height / 4, addWidth);

		String[] desc = Place.splitString(summary, "?");
		canvas.drawString(dateText, width * 5 / 16, height / 4);
		canvas.drawString(desc[0], 2 + width / 4, height * 3 / 8);
		canvas.drawString(desc[1] + "-" + desc[2], 2 + width / 4, height / 2);
		canvas.drawString(desc[3], 2 + width / 4, height * 5 / 8);
		return image;
	}

	/**
	 * Lays '.'-separated items across a cell of the given width. Items are half a cell apart, or a
	 * third apart when there are more than four items and width > 100. The row wraps once x passes
	 * width − 10, and each new row is width/3 lower. Example: width 120 with five items places them
	 * at x 0, 40 and 80, then wraps.
	 */
	private static void addText(String text, Canvas canvas, int left, int top, int width) {
		int x = 0;
		int y = 0;
		int step = width / 2;
		String[] lines = Place.splitString(text, ".");
		if(lines.length > 4 && width > 100) {
			step = width/3;
		}
		for(int i = 0; i < lines.length; i++) {
			canvas.drawString(lines[i], left + x, top + y);
			x += step;
			if(x > width-10) {
				x = 0;
				y += width/3;
			}
		}
	}

	private int[][] computeTable() {

		int[][] table = new int[20][12];
		int i = 0;
		for(i = 0; i < 20; i++) {
			// Columns 0..8 are copied for all twenty values; rows 11..19 keep 0 in columns 9..11.
			int[] divisions = Place.getDivisionSigns(this.values[i]);
			for (int j=0; j<9; j++) {
				table[i][j] = divisions[j];
			}
		}
		for (i = 0; i < 11; i++) {
			int j;
			for (j = 0; j < 12; j++) {
				// House number counted from table[0][0] and wrapped into 1..12, e.g. j = 3 with
				// table[0][0] = 11 gives 14, then 2.
				if (Place.isAngleBetween(this.values[i], this.houseBounds[j][0], this.houseBounds[j][2])) {
					table[i][9] = j + table[0][0];
					if(table[i][9] > 12) {
						table[i][9] -= 12;
					}
					break;
				}
			}
			for (j = 0; j < 12; j++) {
				// Thirty-degree bands centred on values[2], i.e. starting 15 degrees before it;
				// numbering starts at table[2][0]. The next loop does the same around values[6].
				double from = this.values[2] + j * 30 - 15.0;
				if (Place.isAngleBetween(this.values[i], from, from + 30.0))
				{
					table[i][10] = j + table[2][0];
					if(table[i][10] > 12) {
						table[i][10] -= 12;
					}
					break;
				}
			}
			for (j = 0; j < 12; j++) {
				double from = this.values[6] + j * 30 - 15.0;
				if (Place.isAngleBetween(this.values[i], from, from + 30.0))
				{
					table[i][11] = j + table[6][0];
					if(table[i][11] > 12) {
						table[i][11] -= 12;
					}
					break;
				}
			}

		}
		return table;

	}

	private double[][] computeHouseCusps(Calendar base) {
		// Builds twelve cusps in column 1, then sets each house's start in column 0 halfway
		// between its cusp and the previous one. Column 2 is the next house's start, so the houses
		// tile the circle.
		double[][] d;
		(d = new double[12][3])[0][1] = houseCusp(base);

		// tenth cusp: same method as houseCusp, with sidereal time six hours back and zero latitude
		double dayFraction = dayFraction(base, timeZone);
		double t1 = (Place.toJulianDay(base) - 694025L + dayFraction) / 36525.0;
		double[] p = moonPosition(base, timeZone);
		double ayanamsa = 22.460148d + t1 * 1.396042d + t1 * 0.000308d * t1;
		double obliquity = 23.452294d - t1 * 0.0130125d + 0.00426d * Math.cos(ayanamsa + p[1]);
		double st = 0.2769d + t1 * 100.00214d;
		st = (24d * (st - (long) st) + (dayFraction * 24d + 12d) + longitude / 15d) / 24d;
		// Same steps as houseCusp, but six hours are subtracted from the sidereal value and the
		// latitude is 0, so the tan(latitude) term vanishes.
		st = 24d * (st - (long) st) - 6d;
		if (st < 0.0d) {
			st += 24d;
		}
		obliquity = obliquity * 0.017453292519943295d;
		double limit = st * 15d + 90d;
		if (limit >= 360d) {
			limit -= 360d;
		}
		double hourRad = st * 3.141592653589793d / 12d;
		double midheaven;
		if (hourRad == 0.0d) {
			midheaven = 90d;
		} else {
			double cusp = MathUtil.atan(-Math.cos(hourRad)
					/ (Math.sin(0.0d) * Math.sin(obliquity) / Math.cos(0.0d) + Math.sin(hourRad) * Math.cos(obliquity)))
					/ 0.017453292519943295d;
			if (cusp < 0.0d) {
				cusp += 180d;
			}
			if (limit - cusp > 75d) {
				cusp += 180d;
			}
			cusp = cusp - ayanamsa;
			if (cusp < 0.0d) {
				cusp += 360d;
			}
			if (limit - cusp > 360d) {
				cusp -= 360d;
			}
			midheaven = cusp;
		}
		// Index 9 gets this cusp and index 0 the houseCusp value; indexes 6 and 3 are their
		// opposites, 180 degrees away.
		d[9][1] = midheaven;
		d[6][1] = (d[0][1] + 180.0D);
		if (d[6][1] >= 360.0D) {
			d[6][1] -= 360.0D;
		}

		d[3][1] = (d[9][1] + 180.0D);
		if (d[3][1] >= 360.0D) {
			d[3][1] -= 360.0D;
		}

		// Each quadrant's two inner cusps come from Place.interpolateAngle with steps 1 and 2
		// between its corner cusps.
		d[1][1] = (Place.interpolateAngle(d[0][1], d[3][1], 1));
		d[2][1] = (Place.interpolateAngle(d[0][1], d[3][1], 2));
		d[4][1] = (Place.interpolateAngle(d[3][1], d[6][1], 1));
		d[5][1] = (Place.interpolateAngle(d[3][1], d[6][1], 2));
		d[7][1] = (Place.interpolateAngle(d[6][1], d[9][1], 1));
		d[8][1] = (Place.interpolateAngle(d[6][1], d[9][1], 2));
		d[10][1] = (Place.interpolateAngle(d[9][1], d[0][1], 1));
		d[11][1] = (Place.interpolateAngle(d[9][1], d[0][1], 2));
		// Midpoint with wrap: cusps 350 and 20 give 185; since 20 < 350 it becomes 365, which
		// wraps to 5.
		d[0][0] = (d[11][1] + d[0][1]) / 2.0D;
		if (d[0][1] < d[11][1]) {
			d[0][0] += 180.0D;
		}
		if (d[0][0] >= 360.0D) {
			d[0][0] -= 360.0D;
		}
		for (int i = 1; i < 12; i++) {
			d[i][0] = ((d[(i - 1)][1] + d[i][1]) / 2.0D);
			if (d[i][1] < d[(i - 1)][1]) {
				d[i][0] += 180.0D;
			}
			if (d[i][0] >= 360.0D) {
				d[i][0] -= 360.0D;
			}
			d[(i - 1)][2] = d[i][0];
		}
		// Closes the ring: the last house ends where the first begins.
		d[11][2] = d[0][0];
		return d;
	}

	/**
	 * Rotates a 12-entry pattern so that entry 0 lands on the sign numbered sign (1-based) and adds
	 * it into row − 1. Example: sign 5 puts entry 0 in column 4 and entry 8 in column 0.
	 */
	private void addSignCounts(int[] pattern, int sign, int row) {
		for(int i = 0; i < 12; i++) {
			int month = sign + i - 1;
			if(month > 11) {
				month -= 12;
			}
			counts[row - 1][month] += pattern[i];
		}

	}

	private ChartSettings computeDayInfo(Date date) {
		int[] monthDays = {
			31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
		};
		Calendar current = Calendar.getInstance();
		current.setTime(date);
		ChartSettings m = new ChartSettings();
		// Relies on the sunrise and sunset fields, so the constructor must set them before calling
		// this.
		Calendar cRise = this.sunrise;
		Calendar cSet = this.sunset;

		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int d = c.get(Calendar.DAY_OF_MONTH);
          byte[] mDay = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
          if (year % 4 == 0) {
			mDay[1] = 29;
		}
          // Day count with leap years taken as every fourth year. Example: 10 February 2001 gives
          // 2000×365 + 500 + 31 + 10 + 1132944 = 1863485.
          int jul=(year-1)*365+(year-1)/4;
          for(int i=0;i<month;i++){
        	  jul=jul+mDay[i];
          }
          jul=jul+d+1132944;
          // Before or at the sunrise time the count belongs to the previous day.
          if(!c.after(cRise)) {
        	  jul--;
          }
          m.dayNumber=jul;
		long s;
		if(current.after(cRise)) {
			if(current.before(cSet)) {
				m.night = false;
				// Seconds elapsed since sunrise in daytime, or since sunset at night.
				s = current.get(Calendar.HOUR_OF_DAY)*3600 + current.get(Calendar.MINUTE)*60 - (cRise.get(Calendar.HOUR_OF_DAY)*3600 + cRise.get(Calendar.MINUTE)*60);
			} else {
				m.night = true;
				s = current.get(Calendar.HOUR_OF_DAY)*3600 + current.get(Calendar.MINUTE)*60 - (cSet.get(Calendar.HOUR_OF_DAY)*3600 + cSet.get(Calendar.MINUTE)*60);
			}
		} else {
			// Before sunrise current is moved back one day, so it yields the previous day's
			// weekday, sunrise and sunset; the caller's Date object stays as it is. The elapsed
			// time then counts from the previous evening's sunset.
			current.setTime(new Date(date.getTime() - 86400000L));
			cRise = findSunrise(current);
			cSet = findSunset(current);
			m.night = true;
			s = 86400 - (cSet.get(Calendar.HOUR_OF_DAY)*3600 + cSet.get(Calendar.MINUTE)*60) + (current.get(Calendar.HOUR_OF_DAY)*3600 + current.get(Calendar.MINUTE)*60);
		}

		m.weekday = current.get(Calendar.DAY_OF_WEEK);
		double l = solarLongitude(cRise);
		// Month index from the sign of solarLongitude at sunrise, day from the degree within the
		// sign plus 1. The year is the calendar year minus 825.
		m.year = current.get(Calendar.YEAR) - 825;
		m.month = (int)(l / 30d);
		m.day = (int)l - (int)(l / 30d) * 30 + 1;
		// If the sign differs at the time Place.alignSeconds gives for sunrise and sunset, the
		// next sign is used, starting at day 1.
		double c2 = solarLongitude(Place.alignSeconds(cRise, cSet));
		if(m.month != (int)(c2 / 30D)) {
			m.day = 1;
			m.month++;
			if(m.month > 11) {
				m.month = 0;
			}
		}
		// Year offset: +1 for month indexes 4..7, and for index 8 when the calendar month is
		// December.
		if(m.month > 3 && m.month < 8) {
			m.year++;
		}
		if(m.month == 8 && (current.get(Calendar.MONTH)+1) == 12) {
			m.year++;
		}
		int i;
		// Counts days back, up to 34, until a day's sign index differs from m.month; the count
		// becomes the day number, so a change on the previous day gives day 1.
		for(i = 1; i < 35; i++) {
			current.set(Calendar.DATE, current.get(Calendar.DATE)-1);
			if(current.get(Calendar.DATE) <= 0) {
				int cal2;
				if((cal2 = (current.get(Calendar.MONTH)-1)) < 0) {
					current.set(Calendar.YEAR, current.get(Calendar.YEAR)-1);
					current.set(Calendar.MONTH, 11);
					current.set(Calendar.DATE, 31);
				} else {
					current.set(Calendar.MONTH, cal2);
					current.set(Calendar.DATE, monthDays[cal2]);
				}
			}
			Calendar cal = findSunrise(current);
			Calendar cal3 = findSunset(current);
			double l3 = solarLongitude(cal);
			int l1 = (int)(l3 / 30D);
			if(l1 != (int)(solarLongitude(Place.alignSeconds(cal, cal3)) / 30D)) {
				l1++;
				if(l1 > 11) {
					l1 = 0;
				}
			}
			if(l1 != m.month) {
				break;
			}
		}

		m.day = i;
		// Shifts the sign index into 1..12: index 0 gives 9, index 3 gives 12 and index 4 gives
		// 13, which wraps to 1.
		m.month += 9;
		if(m.month > 12) {
			m.month -= 12;
		}
		// 1440 seconds per ghati and 24 per pala, e.g. 10000 s gives ghati 6 and (10000 − 8640) /
		// 24 = 56 pala.
		m.ghati = (int)(s / 1440L);
		m.pala = (int)(s - m.ghati*1440)/24;
		if(m.month > 5 && m.month < 12) {
			m.northward = true;
		} else {
			m.northward = false;
		}
		// Maps months 1..12 to seasons 1..6, two months each. Each even month switches to the next
		// season from its day 8 onward.
		switch(m.month) {
		case 1:
			m.season = 3;
			break;
		case 2:
			if(m.day < 8) {
				m.season = 3;
			} else {
				m.season = 4;
			}
			break;
		case 3:
			m.season = 4;
			break;
		case 4:
			if(m.day < 8) {
				m.season = 4;
			} else {
				m.season = 5;
			}
			break;
		case 5:
			m.season = 5;
			break;
		case 6:
			if(m.day < 8) {
				m.season = 5;
			} else {
				m.season = 6;
			}
			break;
		case 7:
			m.season = 6;
			break;
		case 8:
			if(m.day < 8) {
				m.season = 6;
			} else {
				m.season = 1;
			}
			break;
		case 9:
			m.season = 1;
			break;
		case 10:
			if(m.day < 8) {
				m.season = 1;
			} else {
				m.season = 2;
			}
			break;
		case 11:
			m.season = 2;
			break;
		case 12:
			if(m.day < 8) {
				m.season = 2;
			} else {
				m.season = 3;
			}
			break;
		default:
			break;
		}
		return m;
	}

	public final TableModel buildPlanetTable() {
		String head[] = {"O\u00c9\u00bd\u00fe", "1 ", "2  ", "3", "7", "9", "10", "12", "16", "30"};

		Object[][] rs = new Object[11][10];
		for(int i = 0; i < rs.length; i++) {
			rs[i][0] = this.planetNames[i];
			// Columns 1..9 of each row come from table columns 0..8, each number followed by its
			// Place.getSignLord suffix, except column 2, which holds one of two strings chosen
			// by whether table[i][1] is 1.
			rs[i][1] = new StringBuffer().append(Integer.toString(this.table[i][0])).append(Place.getSignLord(table[i][0])).toString();
			rs[i][2] = this.table[i][1] == 1 ? "\u00ae" : "S\u00c9";
			rs[i][3] = new StringBuffer().append(Integer.toString(this.table[i][2])).append(Place.getSignLord(table[i][2])).toString();
			rs[i][4] = new StringBuffer().append(Integer.toString(this.table[i][3])).append(Place.getSignLord(table[i][3])).toString();
			rs[i][5] = new StringBuffer().append(Integer.toString(this.table[i][4])).append(Place.getSignLord(table[i][4])).toString();
			rs[i][6] = new StringBuffer().append(Integer.toString(this.table[i][5])).append(Place.getSignLord(table[i][5])).toString();
			rs[i][7] = new StringBuffer().append(Integer.toString(this.table[i][6])).append(Place.getSignLord(table[i][6])).toString();
			rs[i][8] = new StringBuffer().append(Integer.toString(this.table[i][7])).append(Place.getSignLord(table[i][7])).toString();
			rs[i][9] = new StringBuffer().append(Integer.toString(this.table[i][8])).append(Place.getSignLord(table[i][8])).toString();
		}

		TableModel tabM = new TableModel(head, rs);
		return tabM;
	}

	final TableModel buildDayTable() {
		int[] periodYears = { 7, 20, 6, 10, 7, 18, 16, 19, 17};
		String[] periodNames = { "E\u00e4\u00f2", "\u00b6\u00c9\u00d6", "\u00ae", "S\u00c9", "\u00a8\u00c9\u00c6", "\u00ae\u00fa\u00c9", "M\u00c9\u00d6\u00af\u00fb", "\u00b6\u00c9", "\u00a4\u00c9\u00d6" };
		String[] header = {"n\u00f9\u00b6\u00c9", "--", "\u00f5\u00b4\u00c9\u00b9\u00c9\u00c7"};
		Object[][] body = new Object[63][3];
        int chartDay = Place.getDayCount(calendar);
        // Same period walk as buildSummary, starting from the chart's own day. It lists every
        // sub-period whose truncated end lies after that day, up to 63 rows; unused rows stay
        // null.
        double end = chartDay + record.periodDays - (int)(periodYears[record.periodIndex] * 365.25D);
        int major = record.periodIndex;
        int i = 0;
        for(int i2 = 0; i2 < 7; i2++) {
            int minor = major;

            for(int m = 0; m < 9; m++) {
                if((int)(end += periodYears[major] * periodYears[minor] * 3.04375D) > chartDay) {
                    body[i][0] = periodNames[major] + "-" + periodNames[minor];
                    body[i][1] = Place.daysToDate((int)end);
                    body[i][2] = Place.formatYearMonthDay((int)end - chartDay);
                    i++;
                }
                if(++minor > 8) {
                    minor = 0;
                }
            }
            if(++major > 8) {
                major = 0;
            }
        }
		TableModel model = new TableModel(header, body);
		return model;
	}

	final TableModel buildCountTable() {
		// Sign numbers 1..12 of values 0..7; the eight patterns in each row are applied in the
		// order values 1..7, then values 0, to counts started anew on each call.
		counts = new int[8][13];
		int ascendantSign = (int)(this.values[0] / 30D) + 1;
		int sunSign = (int)(this.values[1] / 30D) + 1;
		int moonSign = (int)(this.values[2] / 30D) + 1;
		int marsSign = (int)(this.values[3] / 30D) + 1;
		int mercurySign = (int)(this.values[4] / 30D) + 1;
		int jupiterSign = (int)(this.values[5] / 30D) + 1;
		int venusSign = (int)(this.values[6] / 30D) + 1;
		int saturnSign = (int)(this.values[7] / 30D) + 1;

		int l[] = {1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 0};
		addSignCounts(l, sunSign, 1);
		l = new int[] {0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 1, 0};
		addSignCounts(l, moonSign, 1);
		l = new int[] {1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 0};
		addSignCounts(l, marsSign, 1);
		l = new int[] {0, 0, 1, 0, 1, 1, 0, 0, 1, 1, 1, 1};
		addSignCounts(l, mercurySign, 1);
		l = new int[] {0, 0, 0, 0, 1, 1, 0, 0, 1, 0, 1, 0};
		addSignCounts(l, jupiterSign, 1);
		l = new int[] {0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1};
		addSignCounts(l, venusSign, 1);
		l = new int[] {1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 0};
		addSignCounts(l, saturnSign, 1);
		l = new int[] {0, 0, 1, 1, 0, 1, 0, 0, 0, 1, 1, 1};
		addSignCounts(l, ascendantSign, 1);

		l = new int[] {0, 0, 1, 0, 0, 1, 1, 1, 0, 1, 1, 0};
		addSignCounts(l, sunSign, 2);
		l = new int[] {1, 0, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0};
		addSignCounts(l, moonSign, 2);
		l = new int[] {0, 1, 1, 0, 1, 1, 0, 0, 1, 1, 1, 0};
		addSignCounts(l, marsSign, 2);
		l = new int[] {1, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 0};
		addSignCounts(l, mercurySign, 2);
		l = new int[] {1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1};
		addSignCounts(l, jupiterSign, 2);
		l = new int[] {0, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 0};
		addSignCounts(l, venusSign, 2);
		l = new int[] {0, 0, 1, 0, 1, 1, 0, 0, 0, 0, 1, 0};
		addSignCounts(l, saturnSign, 2);
		l = new int[] {0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 1, 0};
		addSignCounts(l, ascendantSign, 2);

		l = new int[] {0, 0, 1, 0, 1, 1, 0, 0, 0, 1, 1, 0};
		addSignCounts(l, sunSign, 3);
		l = new int[] {0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 1, 0};
		addSignCounts(l, moonSign, 3);
		l = new int[] {1, 1, 0, 1, 0, 0, 1, 1, 0, 1, 1, 0};
		addSignCounts(l, marsSign, 3);
		l = new int[] {0, 0, 1, 0, 1, 1, 0, 0, 0, 0, 1, 0};
		addSignCounts(l, mercurySign, 3);
		l = new int[] {0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 1, 1};
		addSignCounts(l, jupiterSign, 3);
		l = new int[] {0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1};
		addSignCounts(l, venusSign, 3);
		l = new int[] {1, 0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 0};
		addSignCounts(l, saturnSign, 3);
		l = new int[] {1, 0, 1, 0, 0, 1, 0, 0, 0, 1, 1, 0};
		addSignCounts(l, ascendantSign, 3);

		l = new int[] {0, 0, 0, 0, 1, 1, 0, 0, 1, 0, 1, 1};
		addSignCounts(l, sunSign, 4);
		l = new int[] {0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 1, 0};
		addSignCounts(l, moonSign, 4);
		l = new int[] {1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 0};
		addSignCounts(l, marsSign, 4);
		l = new int[] {1, 0, 1, 0, 1, 1, 0, 0, 1, 1, 1, 1};
		addSignCounts(l, mercurySign, 4);
		l = new int[] {0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1};
		addSignCounts(l, jupiterSign, 4);
		l = new int[] {1, 1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 0};
		addSignCounts(l, venusSign, 4);
		l = new int[] {1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 0};
		addSignCounts(l, saturnSign, 4);
		l = new int[] {1, 1, 0, 1, 0, 1, 0, 1, 0, 1, 1, 0};
		addSignCounts(l, ascendantSign, 4);

		l = new int[] {1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 1, 0};
		addSignCounts(l, sunSign, 5);
		l = new int[] {0, 1, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0};
		addSignCounts(l, moonSign, 5);
		l = new int[] {1, 1, 0, 1, 0, 0, 1, 1, 0, 1, 1, 0};
		addSignCounts(l, marsSign, 5);
		l = new int[] {1, 1, 0, 1, 1, 1, 0, 0, 1, 1, 1, 0};
		addSignCounts(l, mercurySign, 5);
		l = new int[] {1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 0};
		addSignCounts(l, jupiterSign, 5);
		l = new int[] {0, 1, 0, 0, 1, 1, 0, 0, 1, 1, 1, 0};
		addSignCounts(l, venusSign, 5);
		l = new int[] {0, 0, 1, 0, 1, 1, 0, 0, 0, 0, 0, 1};
		addSignCounts(l, saturnSign, 5);
		l = new int[] {1, 1, 0, 1, 1, 1, 1, 0, 1, 1, 1, 0};
		addSignCounts(l, ascendantSign, 5);

		l = new int[] {0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 1};
		addSignCounts(l, sunSign, 6);
		l = new int[] {1, 1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1};
		addSignCounts(l, moonSign, 6);
		l = new int[] {0, 0, 1, 0, 1, 1, 0, 0, 1, 0, 1, 1};
		addSignCounts(l, marsSign, 6);
		l = new int[] {0, 0, 1, 0, 1, 1, 0, 0, 1, 0, 1, 0};
		addSignCounts(l, mercurySign, 6);
		l = new int[] {0, 0, 0, 0, 1, 0, 0, 1, 1, 1, 1, 0};
		addSignCounts(l, jupiterSign, 6);
		l = new int[] {1, 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 0};
		addSignCounts(l, venusSign, 6);
		l = new int[] {0, 0, 1, 1, 1, 0, 0, 1, 1, 1, 1, 0};
		addSignCounts(l, saturnSign, 6);
		l = new int[] {1, 1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 0};
		addSignCounts(l, ascendantSign, 6);

		l = new int[] {1, 1, 0, 1, 0, 0, 1, 1, 0, 1, 1, 0};
		addSignCounts(l, sunSign, 7);
		l = new int[] {0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 1, 0};
		addSignCounts(l, moonSign, 7);
		l = new int[] {0, 0, 1, 0, 1, 1, 0, 0, 0, 1, 1, 1};
		addSignCounts(l, marsSign, 7);
		l = new int[] {0, 0, 0, 0, 0, 1, 0, 1, 1, 1, 1, 1};
		addSignCounts(l, mercurySign, 7);
		l = new int[] {0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1};
		addSignCounts(l, jupiterSign, 7);
		l = new int[] {0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 1};
		addSignCounts(l, venusSign, 7);
		l = new int[] {0, 0, 1, 0, 1, 1, 0, 0, 0, 0, 1, 0};
		addSignCounts(l, saturnSign, 7);
		l = new int[] {1, 0, 1, 1, 0, 1, 0, 0, 0, 1, 1, 0};
		addSignCounts(l, ascendantSign, 7);

		// Row totals go into column 12, then row 7 sums each column of rows 0..6, its total column
		// included.
		for(int i = 0; i < 7; i++) {
			for(int j2 = 0; j2 < 12; j2++) {
				counts[i][12] += counts[i][j2];
			}
		}

		for(int i = 0; i < 13; i++) {
			for(int j2 = 0; j2 < 7; j2++) {
				counts[7][i] += counts[j2][i];
			}
		}

	    String[] tabName = {
				"O\u00c9\u00bd", "\u00a8\u00c9\u00e4\u00b9\u00c9 ", "\u00b4\u00c9\u00de\u00b9\u00c9\u00a6\u00c9 ",
				"\u00ca\u00a8\u00c9l\u00c9\u00d6x\u00c9 ", "E\u00f2E\u00c7\u00f2 ", "\u00cb\u00ba\u00c9\u00bd\u00fe ",
				"E\u00f2x\u00aa\u00c9\u00c9 ", "i\u00c9\u00d6\u00b1\u00c9\u00c9 ", "\u00b4\u00c9\u00de\u00ceS\u00c9E\u00f2 ",
				"v\u00c9x\u00c9\u00d6 ", "\u00a8\u00c9E\u00f2\u00ae\u00fa ", "E\u00d6\u00c6\u00f2\u00a6\u00c9 ",
				"\u00a8\u00c9\u00d2x\u00c9\u00a8\u00c9", "E\u00d6\u00f2\u00b1\u00c9" };


	    Object[][] body = new Object[8][14];
		String linked[] = {"\u00ae", "S\u00c9", "\u00a8\u00c9\u00c6", "\u00a4\u00c9\u00d6", "M\u00c9\u00d6\u00af\u00fb", "\u00b6\u00c9\u00d6", "\u00b6\u00c9", "E\u00d6\u00f2\u00b1\u00c9",};
		for (int i = 0; i < 8; i++) {
			body[i][0] = linked[i];
			for (int j3 = 0; j3 < 13; j3++) {
				body[i][j3+1] = Integer.toString(counts[i][j3]);
			}
		}
		TableModel tM = new TableModel(tabName, body);
		return tM;
	}

	final TableModel buildAspectTable() {
		String[] names = {"-", "-", "-"};
		Object[][] body = new Object[10][3];
		String degreeNames[] = {"\u00caj\u00c9\u00ba{\u00c9\u00da]\u00f5", "S\u00c9i\u00c9\u00c7\u00ba{\u00c9\u00da]\u00f5",
				"{\u00c9\\S\u00c9\u00ba{\u00c9\u00d6]", "|\u00c9\u00c9h\u00c9\u00ba{\u00c9\u00da]\u00f5.",
				"n\u00e4\u00bd\u00ba{\u00c9\u00da]\u00f5", "\u00a7\u00c9i\u00aa\u00c9\u00d9\u00ba{\u00c9\u00da]\u00f5",
				"\u00ba\u00c9\u00da\u00b9\u00a8\u00caj\u00c9\u00ba{\u00c9\u00da]\u00f5", "\u00b1\u00c9Mx\u00c9\u00ae\u00ca\u00b4\u00c9\u00fe\u00ba{\u00c9\u00d6]",
				"S\u00c9\u00e8i\u00c9x\u00aa\u00c9\u00ba{\u00c9\u00d6]",};
		// Rows 0..8 show the derived points values[11..19]; the tenth row stays null.
		for (int i = 0; i < 9; i++) {
			body[i][0] = degreeNames[i];
			body[i][1] = labels[i+11];
			body[i][2] = Place.getMansionPada(values[i+11]);
		}

		TableModel tM = new TableModel(names, body);
		return tM;
	}

	final TableModel buildHouseTable() {
		String[] head = {"-", "=n\u00f9\u00aa\u00c9", "\u00a8\u00c9\u00f9v\u00aa\u00c9", "+\u00bai\u00c9"};
		Object[][] rs = new Object[12][4];
		for (int i = 0; i < 12; i++) {
			rs[i][0] = Integer.toString(i+1);
			// Each row lists one house's start, cusp and end angle from computeHouseCusps.
			rs[i][1] = Place.formatDms(houseBounds[i][0]);
			rs[i][2] = Place.formatDms(houseBounds[i][1]);
			rs[i][3] = Place.formatDms(houseBounds[i][2]);
		}
		TableModel tab = new TableModel(head, rs);
		return tab;
	}

	final TableModel buildInfoTable(Date date) {
		if (settings == null) {
			settings = computeDayInfo(date);
		}
		// Fields are formatted from the settings that computeDayInfo set in the constructor.
		DisplayFields fields = Place.buildDisplayFields(settings);

		String[] header = {"---", "-----"};
		Object[][] body = new Object[][]{
				{"\u00ba\u00c9\u00da\u00aa\u00c9\u00c9\u00e6n\u00f9\u00aa\u00c9",
					Place.formatTime(sunrise,false)},
				{"\u00ba\u00c9\u00da\u00aa\u00c9\u00c9\u00c7\u00bai\u00c9",
					Place.formatTime(sunset,false)},
				{"+\u00aa\u00c9x\u00c9\u00c9\u00c6\u00b6\u00c9",
					Place.formatDms(ayanamsa)},
				{"x\u00c9I\u00c9j\u00c9\u00bd\u00fe\u00c9\u00e4\u00ae\u00fa\u00c9",
					Place.formatDms(this.chartSidereal)},
				{"E\u00f0\u00ca\u00b1\u00c9 \u00canx\u00c9",
					fields.dayNumber},
				{"---", fields.halfYear},
				{"\u00ba\u00c9\u00a8\u00c9\u00aa\u00c9",
					fields.season},
				{"--", fields.date},
				{"--", fields.dayTime}};
		return new TableModel(header, body);
	}

	public final TableModel buildScoreTable() {
		String[] head = new String[] {"O\u00c9\u00bd\u00fe", "\u00ba{\u00c9\u00d6]", "x\u00c9I\u00c9j\u00c9"};
		Object[][] rs = new Object[11][3];
		for(int i = 0; i < 11; i++) {
			rs[i][0] = this.planetNames[i];
			rs[i][1] = this.labels[i];
			rs[i][2] = Place.getMansionPada(values[i]);
		}
		TableModel tab = new TableModel(head, rs);
		return tab;
	}

	public final TableModel buildTimeTable(DisplayInfo info, Date date) {
		if (settings == null) {
			settings = computeDayInfo(date);
		}
		DisplayFields fields = Place.buildDisplayFields(settings);
		String[] head = new String[] {"=n\u00f9\u00aa\u00c9", "-", "+\u00bai\u00c9"};
		Object[][] rs = new Object[5][3];

		rs[0][0] = new StringBuffer().append(sunrise.get(Calendar.HOUR_OF_DAY)).append(":").append(sunrise.get(Calendar.MINUTE)).toString();
		rs[0][1] = new StringBuffer().append(fields.weekday).append(", ").append(fields.season).toString();
		rs[0][2] = new StringBuffer().append(sunset.get(Calendar.HOUR_OF_DAY)).append(":").append(sunset.get(Calendar.MINUTE)).toString();
		// Each row shows the start time (dir 1), the current value and the end time (dir −1) of
		// one segment index, searched from the constructor's moment.
		rs[1][0] = formatNakshatraTime(calendar, timeZone, 1);
		rs[1][1] = new StringBuffer().append(info.nakshatra).append(", ").append(info.nakshatraPart).append(", ").append(Place.formatDms(values[2])).toString();
		rs[1][2] = formatNakshatraTime(calendar, timeZone, -1);
		// values[2] minus values[1], wrapped into [0,360); the sum used further down is wrapped by
		// subtracting 360 once.
		double phi = values[2] - values[1];
		if (phi < 0.0D) {
			phi += 360.0D;
		}
		rs[2][0] = formatTithiTime(calendar, timeZone, 1);
		rs[2][1] = new StringBuffer().append(info.tithi).append(", ").append(info.tithiPart).append(", ").append(Place.formatDms(phi)).toString();
		rs[2][2] = formatTithiTime(calendar, timeZone, -1);

		rs[3][0] = formatKaranaTime(calendar, timeZone, 1);
		rs[3][1] = new StringBuffer().append(info.karana).append(", ").append(info.karanaPart).toString();
		rs[3][2] = formatKaranaTime(calendar, timeZone, -1);
		double omega = values[2] + values[1];
		if (omega > 360.0D) {
			omega -= 360.0D;
		}
		rs[4][0] = formatYogaTime(calendar, timeZone, 1);
		rs[4][1] = new StringBuffer().append(info.yoga).append(", ").append(info.yogaPart).append(", ").append(Place.formatDms(omega)).toString();
		rs[4][2] = formatYogaTime(calendar, timeZone, -1);

		TableModel tab = new TableModel(head, rs);
		return tab;
	}

	public static TableModel buildSummaryTable(DisplayInfo info, ChartRecord record) {

		// Static: built only from the passed info and record, with no instance state.
		Object[][] rs = {
						{"\u00canx\u00c9", info.weekday},
						{info.tithiLabel, info.tithi},
						{info.karanaLabel, info.karana},
						{info.yogaLabel, info.yoga},
						{"\u00ca\u00b6\u00c9\u00b9]\u00f5n\u00f9\u00b6\u00c9", new StringBuffer().append(record.periodName)
																				.append("-").append(record.years).append(":").append(record.months)
																			    .append(":").append(record.days).toString()}
						};
		TableModel tab = new TableModel(new String[] {info.nakshatraLabel, new StringBuffer().append(info.nakshatra)
				.append(",").append(info.pada).toString()}
			, rs);
		return tab;
	}
	/**
	 * Shorter arc between two angles, e.g. 350 and 10 give 340, reported as 20.
	 */
	private static double angularDistance(double a, double b) {
		double d = Math.abs(a-b);
		if(d>180) {
			d = 360 - d;
		}
		return d;
	}
	final TableModel buildPlanetPositions() {
	 String[] names = new String[] {"-", "\u00b1\u00c9Mx\u00c9\u00ba\u00c9\u00e4", "S\u00c9xp\u00f9\u00c9i\u00c9", "\u00b6\u00c9\u00d6G\u00f2\u00c9i\u00c9\u00c2", "{\u00c9\u00c9{\u00c9 \u00a8\u00c9\u00da\u00b1\u00aa\u00c9"};
	 Object[][] rs = new Object[6][5];
	 // Rows for bodies 1, 3, 7, 8 and 9, then a total row: column sums from sumWeights and the
	 // grand total, which is also kept in summary.
	 rs[0] = buildPlanetRow(1);
	 rs[1] = buildPlanetRow(3);
	 rs[2] = buildPlanetRow(7);
	 rs[3] = buildPlanetRow(8);
	 rs[4] = buildPlanetRow(9);
	 rs[5][0] = "{\u00c9\u00c9{\u00c9 \u00a8\u00c9\u00da\u00b1\u00aa\u00c9";
	 rs[5][1] = sumWeights(rs, 1);
	 rs[5][2] = sumWeights(rs, 2);
	 rs[5][3] = sumWeights(rs, 3);
	 float sum = 0.0F;
	 for(int i = 0; i < 5; i++) {
		 sum += Float.parseFloat(rs[i][4].toString());
	 }
	 summary = Float.toString(sum);
	 rs[5][4] = summary;
	 TableModel tab = new TableModel(names, rs);
	 return tab;
    }

	private static String sumWeights(Object[][] s, int column) {
         float sum = 0.0f;
         for(int i = 0; i < 5; i++) {
        	 // Any entry other than "-" counts with its column weight: 1, 0.75 or 0.5.
        	 if(s[i][column] != "-") {
        		 switch(column) {
        		 case 1:
        			 sum += 1.0F;
        			 break;
        		 case 2:
        			 sum += 0.75F;
        			 break;
        		 case 3:
        			 sum  += 0.5F;
        			 break;
        		 default:
        			 break;
        		 }
        	 }
         }
         return Float.toString(sum);
	}

	private Object[] buildPlanetRow(int body) {
		float sum = 0.0F;
		Object[] row = new Object[5];
		switch(body) {
			case 1:
				row[0] = "\u00ae\u00ca\u00b4\u00c9";
				break;
			case 3:
				row[0] = "\u00a8\u00c9\u00c6M\u00c9\u00b1\u00c9";
				break;
			case 7:
				row[0] = "\u00b6\u00c9\u00cax\u00c9";
				break;
			case 8:
				row[0] = "\u00ae\u00fa\u00c9\u00bd\u00d6\u00fe";
				break;
			case 9:
				row[0] = "E\u00e4\u00f2i\u00c9\u00d6";
				break;
			default:
				break;
		}
		int dist;
        // House distance of the body's sign from the sign in table[0][0], wrapped into 1..12.
        // Example: 3 − 10 + 1 = −6 gives 6, which scores nothing. Distances 1, 2, 4, 7, 8 or 12
        // score 1.00.
        dist = (table[body][0] - table[0][0] + 1);
		if(dist <= 0)
			dist += 12;

		if(dist == 1 || dist == 2 || dist == 4 || dist == 7 || dist == 8 || dist == 12) {
			row[1] = new StringBuffer().append("1.00(").append(Integer.toString(dist)).append(")").toString();
			sum = 1.0F;
        } else {
         row[1] = "-";
        }
        // The same test measured from table[2][0] scores 0.75, and measured from table[6][0] it
        // scores 0.5; the row total goes in column 4.
        dist = (table[body][0] - table[2][0] + 1);
        if(dist <= 0)
         dist += 12;
        if(dist == 1 || dist == 2 || dist == 4 || dist == 7 || dist == 8 || dist == 12) {
        	row[2] = new StringBuffer().append("0.75(").append(Integer.toString(dist)).append(")").toString();
        	sum += 0.75F;
        } else {
         row[2] = "-";
        }
      dist = (table[body][0] - table[6][0] + 1);
      if(dist <= 0)
         dist += 12;
      if(dist == 1 || dist == 2 || dist == 4 || dist == 7 || dist == 8 || dist == 12) {
        row[3] = new StringBuffer().append("0.5(").append(Integer.toString(dist)).append(")").toString();
       sum += 0.5F;
      } else {
       row[3] = "-";
      }
      row[4] = Float.toString(sum);

	 return row;
    }

}
