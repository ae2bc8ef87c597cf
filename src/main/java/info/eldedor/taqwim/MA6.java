/*
 * Static calculations on Julian days: conversions to and from the Gregorian, Iranian and tabular
 * Hijri calendars, the weekday, and the Sun's and Moon's positions. The Iranian calendar rests on
 * the March equinox, found in dynamical time and brought to UT by subtracting deltaT. The Sun and
 * Moon series go the other way, adding deltaT to UT. plntRSNew samples the Sun's altitude and hour
 * angle through a day and bisects each bracket where one of them crosses its target. jaiMah takes
 * the Moon's longitude and searches for the next sign's start. Results with several parts come
 * back through Ntgr and Dbl holders.
 */
package info.eldedor.taqwim;

/**
 * Calendars and the positions of the Sun and the Moon, after Meeus, Astronomical Algorithms (2nd
 * ed.). All Julian days are UT unless said otherwise. A date's Julian day is that day's 0h, ending
 * in .5; a Julian day is turned into the civil day that contains it.
 */
public final class MA6 {

	/**
	 * Degrees to radians.
	 */
	private static final double RAD = Math.PI / 180.0;
	/**
	 * Julian day of 2000-01-01 12h, the epoch that the century counts below start from.
	 */
	private static final double J2000 = 2451545.0;
	/** 1 Muharram 1 AH of the tabular calendar, 0h. */
	private static final double QMR_EPOCH = 1948439.5;
	/** Tehran's standard meridian (52.5° E) in days: an Iranian year starts on the day of the March equinox when it falls before noon there. */
	private static final double TEHRAN_ZONE = 3.5 / 24.0;
	/** Mean daily motion of the Moon in longitude, degrees. */
	private static final double MOON_DAILY_MOTION = 13.176358;

	private MA6() {
	}

	/** The present moment from the system clock as a Julian day (UT). */
	public static double rtcToJd() {
		// The Unix epoch is Julian day 2440587.5; e.g. 86,400,000 ms after it gives 2440588.5.
		return System.currentTimeMillis() / 86400000.0 + 2440587.5;
	}

	// ---------------------------------------------------------------- Gregorian (mld)

	/** Julian day of the Gregorian date (Julian calendar before 1582-10-15) at 0h; day 0 and overflowing days roll. */
	public static double mldToJd(int y, int m, int d) {
		// Decided from the date as given, before the month is rolled below.
		boolean gregorian = y > 1582 || (y == 1582 && (m > 10 || (m == 10 && d >= 15)));
		// Rolls month overflow into the year: m = 13 becomes month 1 of y + 1, and m = 0 becomes
		// month 12 of y − 1.
		y += Math.floorDiv(m - 1, 12);
		m = Math.floorMod(m - 1, 12) + 1;
		// January and February count as months 13 and 14 of the previous year, so a leap day falls
		// at the end of the counted year.
		if (m <= 2) {
			y -= 1;
			m += 12;
		}
		int b = 0;
		if (gregorian) {
			int a = Math.floorDiv(y, 100);
			// Century correction: for y = 1999, a = 19, so b = 2 − 19 + 4 = −13.
			b = 2 - a + Math.floorDiv(a, 4);
		}
		// Example, 2000-01-01 (y 1999, m 13, b −13): 2452653 + 428 + 1 − 13 − 1524.5 = 2451544.5.
		return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + b - 1524.5;
	}

	/** The Gregorian (Julian before 1582-10-15) date of the civil day containing jd; d keeps the fraction of the day. */
	public static void jdToMld(double jd, Ntgr y, Ntgr m, Dbl d) {
		// Adding half a day makes z the civil day number and f the time since 0h.
		double z = Math.floor(jd + 0.5);
		double f = jd + 0.5 - z;
		double a = z;
		// 2299161 is the civil day number of 1582-10-15; from that day on, the century correction
		// applies.
		if (z >= 2299161) {
			double alpha = Math.floor((z - 1867216.25) / 36524.25);
			a = z + 1 + alpha - Math.floor(alpha / 4);
		}
		double b = a + 1524;
		double c = Math.floor((b - 122.1) / 365.25);
		double dd = Math.floor(365.25 * c);
		double e = Math.floor((b - dd) / 30.6001);
		d.val = b - dd - Math.floor(30.6001 * e) + f;
		// e of 14 or 15 means January or February, which belong to year c − 4715.
		m.val = (int) (e < 14 ? e - 1 : e - 13);
		y.val = (int) (m.val > 2 ? c - 4716 : c - 4715);
	}

	/** Weekday of the civil day containing jd, 0 = Sunday. */
	public static int jdToHft(double jd) {
		// E.g. 2451544.5 (2000-01-01, a Saturday): floor gives 2451545, plus 1 is 2451546, and
		// that mod 7 is 6.
		return (int) Math.floorMod((long) Math.floor(jd + 0.5) + 1, 7L);
	}

	// ---------------------------------------------------------------- Iranian (shm)

	/** Julian day (0h) of 1 Farvardin of the Iranian year. */
	static double nowruz(int shYear) {
		// Equinox of the Gregorian year that begins 621 years after the start of the Iranian
		// year's number, moved from dynamical time to UT.
		double equinox = marchEquinox(shYear + 621) - deltaT(shYear + 621) / 86400.0;
		double tehran = equinox + TEHRAN_ZONE + 0.5; // civil days start at this value's integers
		double day = Math.floor(tehran);
		if (tehran - day >= 0.5) // at or after noon: the year starts the next day
			day += 1;
		// Back from the shifted scale to the Julian day at 0h; e.g. shifted 2460025.2458 has
		// fraction 0.2458, before noon, and returns 2460024.5.
		return day - 0.5;
	}

	/** Julian day (0h) of the Iranian date; month 13 and day 0 roll over. */
	public static double shmToJd(int y, int m, int d) {
		y += Math.floorDiv(m - 1, 12);
		m = Math.floorMod(m - 1, 12) + 1;
		// The first six months have 31 days and the rest 30; e.g. month 8, day 1 is 186 + 30 = 216
		// days after 1 Farvardin.
		return nowruz(y) + (m <= 7 ? (m - 1) * 31 : 186 + (m - 7) * 30) + d - 1;
	}

	/** The Iranian date of the civil day containing jd; d keeps the fraction of the day. */
	public static void jdToShm(double jd, Ntgr y, Ntgr m, Dbl d) {
		// 0h of the civil day containing jd.
		double day0 = Math.floor(jd + 0.5) - 0.5;
		// Used only to get a Gregorian year for the first guess; y, m and d are overwritten below.
		jdToMld(jd, y, m, d);
		int year = y.val - 621;
		// A date before that year's Nowruz, such as a January date, belongs to the previous
		// Iranian year.
		double start = nowruz(year);
		if (day0 < start) {
			year--;
			start = nowruz(year);
		}
		int doy = (int) (day0 - start);
		// 186 is the 6 × 31 days of the first six months; e.g. doy 200 gives month 14 / 30 + 7 = 7
		// and day 14 % 30 + 1 = 15.
		if (doy < 186) {
			m.val = doy / 31 + 1;
			d.val = doy % 31 + 1;
		} else {
			m.val = (doy - 186) / 30 + 7;
			d.val = (doy - 186) % 30 + 1;
		}
		y.val = year;
		// Adds back the time since 0h, so d carries a fraction as in jdToMld.
		d.val += jd - day0;
	}

	// ---------------------------------------------------------------- lunar Hijri (qmr)

	/** Julian day (0h) of the tabular (civil, 30-year cycle) Hijri date; month 13 and day 0 roll over. */
	public static double qmrToJd(int y, int m, int d) {
		y += Math.floorDiv(m - 1, 12);
		m = Math.floorMod(m - 1, 12) + 1;
		// Each year has 354 days plus 11 leap days in every 30 years, counted by floorDiv(3 + 11y,
		// 30). Months alternate 30 and 29 days through 29(m − 1) + m / 2. 1/1/1 gives exactly
		// QMR_EPOCH.
		return QMR_EPOCH - 1 + (y - 1) * 354.0 + Math.floorDiv(3 + 11 * y, 30) + 29 * (m - 1) + m / 2 + d;
	}

	/** The tabular Hijri date of the civil day containing jd; d keeps the fraction of the day. */
	public static void jdToQmr(double jd, Ntgr y, Ntgr m, Dbl d) {
		double day0 = Math.floor(jd + 0.5) - 0.5;
		// Year estimate from the days elapsed, at 10631 days per 30 years.
		y.val = (int) Math.floor((30 * (day0 - QMR_EPOCH) + 10646) / 10631.0);
		// Month estimate from the days into the year, capped at 12 so the year's last days stay in
		// month 12.
		m.val = (int) Math.min(12, Math.floor((11 * (day0 - qmrToJd(y.val, 1, 1)) + 330) / 325.0));
		// Day of the month, plus the fraction of the day.
		d.val = day0 - qmrToJd(y.val, m.val, 1) + 1 + (jd - day0);
	}

	// ---------------------------------------------------------------- time scales

	/** ΔT = TD - UT in seconds (Espenak and Meeus polynomials, a parabola outside 1961-2150). */
	static double deltaT(double year) {
		// The polynomial is chosen by the decimal year; e.g. 2020 gives 62.92 + 6.4434 + 2.2356 =
		// 71.60 s.
		double t;
		if (year >= 1961 && year < 1986) {
			t = year - 1975;
			return 45.45 + 1.067 * t - t * t / 260 - t * t * t / 718;
		} else if (year >= 1986 && year < 2005) {
			t = year - 2000;
			return 63.86 + 0.3345 * t - 0.060374 * t * t + 0.0017275 * t * t * t + 0.000651814 * t * t * t * t
					+ 0.00002373599 * t * t * t * t * t;
		} else if (year >= 2005 && year < 2050) {
			t = year - 2000;
			return 62.92 + 0.32217 * t + 0.005589 * t * t;
		}
		// u counts centuries from 1820; between 2050 and 2150 a term is subtracted that reaches 0
		// at 2150, where the parabola alone applies.
		double u = (year - 1820) / 100.0;
		if (year >= 2050 && year < 2150)
			return -20 + 32 * u * u - 0.5628 * (2150 - year);
		return -20 + 32 * u * u;
	}

	private static double decimalYear(double jd) {
		// Julian years of 365.25 days counted from 2000.0.
		return 2000.0 + (jd - J2000) / 365.25;
	}

	private static double norm360(double a) {
		// Java's % keeps the sign of a, so −30 becomes −30 and is then shifted to 330.
		a %= 360.0;
		return a < 0 ? a + 360.0 : a;
	}

	private static double norm180(double a) {
		a = norm360(a);
		// Maps into (−180, 180]; e.g. 270 becomes −90.
		return a > 180 ? a - 360 : a;
	}

	/** Julian Ephemeris Day (TD) of the March equinox of the Gregorian year. */
	static double marchEquinox(int year) {
		double jde0;
		// Two polynomials in thousands of years, one for years before 1000 and one for 1000 and
		// later.
		if (year < 1000) {
			double y = year / 1000.0;
			jde0 = 1721139.29189 + 365242.13740 * y + 0.06134 * y * y + 0.00111 * y * y * y - 0.00071 * y * y * y * y;
		} else {
			double y = (year - 2000) / 1000.0;
			jde0 = 2451623.80984 + 365242.37404 * y + 0.05169 * y * y - 0.00411 * y * y * y - 0.00057 * y * y * y * y;
		}
		double t = (jde0 - J2000) / 36525.0;
		double w = 35999.373 * t - 2.47;
		double dl = 1 + 0.0334 * Math.cos(w * RAD) + 0.0007 * Math.cos(2 * w * RAD);
		double s = 0;
		for (int i = 0; i < EQX.length; i += 3)
			s += EQX[i] * Math.cos((EQX[i + 1] + EQX[i + 2] * t) * RAD);
		// The correction is in units of 0.00001 day, scaled by dl.
		return jde0 + 0.00001 * s / dl;
	}

	/** Periodic terms of the equinoxes (Meeus table 27.C): A, B, C. */
	private static final double[] EQX = { 485, 324.96, 1934.136, 203, 337.23, 32964.467, 199, 342.08, 20.186, 182,
			27.85, 445267.112, 156, 73.14, 45036.886, 136, 171.52, 22518.443, 77, 222.54, 65928.934, 74, 296.72,
			3034.906, 70, 243.58, 9037.513, 58, 119.81, 33718.147, 52, 297.17, 150.678, 50, 21.02, 2281.226, 45,
			247.54, 29929.562, 44, 325.15, 31555.956, 29, 60.93, 4443.417, 18, 155.12, 67555.328, 17, 288.79,
			4562.452, 16, 198.04, 62894.029, 14, 199.76, 31436.921, 12, 95.39, 14577.848, 12, 287.11, 31931.756, 12,
			320.81, 34777.259, 9, 227.73, 1222.114, 8, 15.45, 16859.074 };

	// ---------------------------------------------------------------- the Sun

	/** Apparent right ascension and declination of the Sun in degrees at jd (UT), low precision (Meeus ch. 25). */
	static double[] sunRaDec(double jd) {
		// UT plus deltaT gives the dynamical time the series use; t is in Julian centuries from
		// 2000.
		double t = (jd + deltaT(decimalYear(jd)) / 86400.0 - J2000) / 36525.0;
		double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
		double m = (357.52911 + 35999.05029 * t - 0.0001537 * t * t) * RAD;
		double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m) + (0.019993 - 0.000101 * t) * Math.sin(2 * m)
				+ 0.000289 * Math.sin(3 * m);
		double omega = (125.04 - 1934.136 * t) * RAD;
		// Apparent longitude: corrections for aberration and nutation added to the true longitude
		// l0 + c.
		double lambda = (l0 + c - 0.00569 - 0.00478 * Math.sin(omega)) * RAD;
		double eps = (23.4392911 - 0.0130042 * t + 0.00256 * Math.cos(omega)) * RAD;
		// atan2 gives the right quadrant, and norm360 returns the right ascension in 0..360.
		double ra = Math.atan2(Math.cos(eps) * Math.sin(lambda), Math.cos(lambda)) / RAD;
		double dec = Math.asin(Math.sin(eps) * Math.sin(lambda)) / RAD;
		return new double[] { norm360(ra), dec };
	}

	/** Hour angle (degrees, -180..180) and altitude (degrees) of the Sun at jd (UT) for lon east-positive and lat. */
	static double[] sunHourAngleAltitude(double jd, double lon, double lat) {
		double[] rd = sunRaDec(jd);
		double t = (jd - J2000) / 36525.0;
		// Greenwich mean sidereal time in degrees from UT; adding east longitude and subtracting
		// the right ascension gives the hour angle.
		double gmst = 280.46061837 + 360.98564736629 * (jd - J2000) + 0.000387933 * t * t - t * t * t / 38710000.0;
		// Negative before the meridian and positive after it, so the crossing from negative to
		// non-negative marks the transit.
		double h = norm180(gmst + lon - rd[0]);
		double alt = Math.asin(Math.sin(lat * RAD) * Math.sin(rd[1] * RAD)
				+ Math.cos(lat * RAD) * Math.cos(rd[1] * RAD) * Math.cos(h * RAD)) / RAD;
		return new double[] { h, alt };
	}

	/**
	 * Rising, transit and setting of the body within the 24 hours from jd (UT). h0 is the depression
	 * in degrees below the horizon at which the body counts as rising or setting; h0 = 0 means the
	 * standard rising and setting of the Sun (its upper limb on the horizon, -0.833°). lon is
	 * east-positive, lat north-positive, in degrees. body 1 is the Sun, the only body computed.
	 * rise, transit and set get the first such event in the window as a UT Julian day, or 0 when
	 * there is none; rise2, transit2 and set2 a second event of the same kind in the window, else 0.
	 * flag is 0 when the body crosses that altitude in the window, 1 when it stays above it all day
	 * and -1 when it stays below it all day.
	 */
	public static void plntRSNew(double jd, double h0, double lon, double lat, int body, Dbl rise, Dbl transit,
			Dbl set, Dbl rise2, Dbl transit2, Dbl set2, Ntgr flag) {
		// Depressions are given as positive numbers and become negative altitudes; e.g. fajr 16.5
		// becomes −16.5°.
		final double target = h0 == 0 ? -0.8333 : -h0;
		final int steps = 144; // ten minutes
		// Zeroed first so that store can find empty slots and callers read 0 for a missing event.
		rise.val = transit.val = set.val = rise2.val = transit2.val = set2.val = 0;
		flag.val = 0;
		boolean crossed = false;
		double[] prev = sunHourAngleAltitude(jd, lon, lat);
		// The state at the window's start decides flag when nothing crosses.
		boolean above = prev[1] > target;
		for (int i = 1; i <= steps; i++) {
			double t1 = jd + (i - 1) / (double) steps;
			double t2 = jd + i / (double) steps;
			double[] cur = sunHourAngleAltitude(t2, lon, lat);
			// A change of side between samples means a crossing inside this ten-minute step; going
			// from below to above is a rise.
			if ((prev[1] > target) != (cur[1] > target)) {
				crossed = true;
				double t = refine(t1, t2, lon, lat, target, 1);
				if (cur[1] > target)
					store(rise, rise2, t);
				else
					store(set, set2, t);
			}
			// One step moves the hour angle by about 2.5°, so the < 90 test accepts only a genuine
			// small step through 0.
			if (prev[0] < 0 && cur[0] >= 0 && cur[0] - prev[0] < 90)
				store(transit, transit2, refine(t1, t2, lon, lat, 0, 0));
			prev = cur;
		}
		if (!crossed)
			flag.val = above ? 1 : -1;
	}

	/**
	 * Fills the first empty slot; a third event of the same kind is dropped.
	 */
	private static void store(Dbl first, Dbl second, double t) {
		if (first.val == 0)
			first.val = t;
		else if (second.val == 0)
			second.val = t;
	}

	/** Bisects [t1, t2] to the moment where the Sun's hour angle (i = 0) or altitude (i = 1) reaches value. */
	private static double refine(double t1, double t2, double lon, double lat, double value, int i) {
		// Each halving keeps the end that is still on t1's side; 24 halvings shrink ten minutes to
		// about 36 microseconds.
		boolean lowAtT1 = sunHourAngleAltitude(t1, lon, lat)[i] < value;
		for (int k = 0; k < 24; k++) {
			double mid = (t1 + t2) / 2;
			if ((sunHourAngleAltitude(mid, lon, lat)[i] < value) == lowAtT1)
				t1 = mid;
			else
				t2 = mid;
		}
		return (t1 + t2) / 2;
	}

	// ---------------------------------------------------------------- the Moon

	/** Moon's periodic terms in longitude (Meeus table 47.A): D, M, M', F, coefficient in 1e-6 degrees. */
	private static final int[] MOON_L = { 0, 0, 1, 0, 6288774, 2, 0, -1, 0, 1274027, 2, 0, 0, 0, 658314, 0, 0, 2, 0,
			213618, 0, 1, 0, 0, -185116, 0, 0, 0, 2, -114332, 2, 0, -2, 0, 58793, 2, -1, -1, 0, 57066, 2, 0, 1, 0,
			53322, 2, -1, 0, 0, 45758, 0, 1, -1, 0, -40923, 1, 0, 0, 0, -34720, 0, 1, 1, 0, -30383, 2, 0, 0, -2, 15327,
			0, 0, 1, 2, -12528, 0, 0, 1, -2, 10980, 4, 0, -1, 0, 10675, 0, 0, 3, 0, 10034, 4, 0, -2, 0, 8548, 2, 1, -1,
			0, -7888, 2, 1, 0, 0, -6766, 1, 0, -1, 0, -5163, 1, 1, 0, 0, 4987, 2, -1, 1, 0, 4036, 2, 0, 2, 0, 3994, 4,
			0, 0, 0, 3861, 2, 0, -3, 0, 3665, 0, 1, -2, 0, -2689, 2, 0, -1, 2, -2602, 2, -1, -2, 0, 2390, 1, 0, 1, 0,
			-2348, 2, -2, 0, 0, 2236, 0, 1, 2, 0, -2120, 0, 2, 0, 0, -2069, 2, -2, -1, 0, 2048, 2, 0, 1, -2, -1773, 2,
			0, 0, 2, -1595, 4, -1, -1, 0, 1215, 0, 0, 2, 2, -1110, 3, 0, -1, 0, -892, 2, 1, 1, 0, -810, 4, -1, -2, 0,
			759, 0, 2, -1, 0, -713, 2, 2, -1, 0, -700, 2, 1, -2, 0, 691, 2, -1, 0, -2, 596, 4, 0, 1, 0, 549, 0, 0, 4,
			0, 537, 4, -1, 0, 0, 520, 1, 0, -2, 0, -487, 2, 1, 0, -2, -399, 0, 0, 2, -2, -381, 1, 1, 1, 0, 351, 3, 0,
			-2, 0, -340, 4, 0, -3, 0, 330, 2, -1, 2, 0, 327, 0, 2, 1, 0, -323, 1, 1, -1, 0, 299, 2, 0, 3, 0, 294 };

	/** Apparent ecliptic longitude of the Moon in degrees at jd (UT). */
	static double moonLongitude(double jd) {
		// Dynamical time in Julian centuries from 2000, as in sunRaDec.
		double t = (jd + deltaT(decimalYear(jd)) / 86400.0 - J2000) / 36525.0;
		double t2 = t * t, t3 = t2 * t, t4 = t3 * t;
		double lp = 218.3164477 + 481267.88123421 * t - 0.0015786 * t2 + t3 / 538841 - t4 / 65194000;
		double d = 297.8501921 + 445267.1114034 * t - 0.0018819 * t2 + t3 / 545868 - t4 / 113065000;
		double m = 357.5291092 + 35999.0502909 * t - 0.0001536 * t2 + t3 / 24490000;
		double mp = 134.9633964 + 477198.8675055 * t + 0.0087414 * t2 + t3 / 69699 - t4 / 14712000;
		double f = 93.2720950 + 483202.0175233 * t - 0.0036539 * t2 - t3 / 3526000 + t4 / 863310000;
		// e scales terms that involve the Sun's anomaly M: once when |M| is 1 and squared when |M|
		// is 2.
		double e = 1 - 0.002516 * t - 0.0000074 * t2;
		double sum = 0;
		// Each row of five holds the multipliers of D, M, M' and F, then the coefficient in
		// millionths of a degree.
		for (int i = 0; i < MOON_L.length; i += 5) {
			double arg = (MOON_L[i] * d + MOON_L[i + 1] * m + MOON_L[i + 2] * mp + MOON_L[i + 3] * f) * RAD;
			double coef = MOON_L[i + 4];
			int em = Math.abs(MOON_L[i + 1]);
			if (em == 1)
				coef *= e;
			else if (em == 2)
				coef *= e * e;
			sum += coef * Math.sin(arg);
		}
		double a1 = (119.75 + 131.849 * t) * RAD;
		double a2 = (53.09 + 479264.290 * t) * RAD;
		// Three further terms, also in millionths, added outside the table.
		sum += 3958 * Math.sin(a1) + 1962 * Math.sin(lp * RAD - f * RAD) + 318 * Math.sin(a2);
		// nutation in longitude
		double omega = (125.04452 - 1934.136261 * t) * RAD;
		double ls = (280.4665 + 36000.7698 * t) * RAD;
		double lm = (218.3165 + 481267.8813 * t) * RAD;
		double dpsi = (-17.20 * Math.sin(omega) - 1.32 * Math.sin(2 * ls) - 0.23 * Math.sin(2 * lm)
				+ 0.21 * Math.sin(2 * omega)) / 3600.0;
		// lp plus the periodic sum in degrees plus nutation gives the apparent longitude, in
		// 0..360.
		return norm360(lp + sum / 1e6 + dpsi);
	}

	/** First moment at or after jd (within a lunar month) when the Moon's longitude reaches lon. */
	private static double moonReaches(double jd, double lon) {
		// Degrees the Moon still has to travel to reach lon, in 0..360.
		double ahead = norm360(lon - moonLongitude(jd));
		// First guess from the mean motion: 30° ahead gives about 2.28 days. A gap within 1e-6 of
		// 360 counts as already reached.
		double t = jd + (ahead > 360 - 1e-6 ? 0 : ahead) / MOON_DAILY_MOTION;
		// Each step moves t by the remaining angle over the mean motion. norm180 keeps steps
		// short, so the search cannot jump a month. It stops below 1e-7° or after 50 steps.
		for (int i = 0; i < 50; i++) {
			double diff = norm180(lon - moonLongitude(t));
			t += diff / MOON_DAILY_MOTION;
			if (Math.abs(diff) < 1e-7)
				break;
		}
		return t;
	}

	/**
	 * The Moon's sign at jd (UT): brjNo 1 to 12 (1 = Aries), deg and min its whole degrees and
	 * minutes within the sign, and jdTr the moment (UT) it enters the next sign.
	 */
	public static void jaiMah(double jd, Ntgr brjNo, Ntgr deg, Ntgr min, Dbl jdTr) {
		double lon = moonLongitude(jd);
		// E.g. a longitude of 95.5° gives sign 3 (brjNo 4, Cancer), 5° and 30'.
		int sign = (int) (lon / 30.0);
		double inSign = lon - sign * 30.0;
		brjNo.val = sign + 1;
		deg.val = (int) inSign;
		min.val = (int) ((inSign - deg.val) * 60.0);
		// Start of the next sign, wrapping from Pisces (330°) to 0°.
		jdTr.val = moonReaches(jd, ((sign + 1) % 12) * 30.0);
	}

	/** The first moment at or after jd (UT) when the Moon's longitude reaches 197° (17° of Libra). */
	public static double mizan17(double jd) {
		return moonReaches(jd, 197.0);
	}
}
