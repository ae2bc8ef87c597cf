/*
 * Checks MA6's calendar and astronomy routines against known dates: Julian Day conversions for the
 * Gregorian and Julian, Iranian and tabular Hijri calendars, the moon's sign and its crossings,
 * and sun rise, transit and set. Results come back through the mutable holders Ntgr and Dbl, whose
 * val fields are read after each call; a day held in a Dbl carries the fraction of the day.
 */
package info.eldedor.taqwim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MA6Test {
	/**
	 * Shared output holders; every call overwrites them, so each assert reads them straight after
	 * the call it checks.
	 */
	private final Ntgr y = new Ntgr(0), m = new Ntgr(0), sign = new Ntgr(0), deg = new Ntgr(0), min = new Ntgr(0);
	private final Dbl d = new Dbl(0), tr = new Dbl(0);

	private void assertDate(int year, int month, int day) {
		// Compares a packed yyyymmdd number and drops the day fraction, so a time of day does not
		// change the date checked.
		assertEquals(year + "-" + month + "-" + day, year * 10000 + month * 100 + day, y.val * 10000 + m.val * 100 + (int) d.val);
	}

	@Test
	public void gregorianAndJulianCalendars() {
		// Julian Days start at noon, so midnight of 1 January 2000 is 2451544.5, and 2451545.0
		// comes back as day 1.5.
		assertEquals(2451544.5, MA6.mldToJd(2000, 1, 1), 0);
		MA6.jdToMld(2451545.0, y, m, d);
		assertDate(2000, 1, 1);
		assertEquals(1.5, d.val, 1e-9); // noon
		// 15 October 1582 is the Gregorian switch; a day earlier jdToMld gives 4 October in the
		// Julian calendar.
		assertEquals(2299160.5, MA6.mldToJd(1582, 10, 15), 0);
		MA6.jdToMld(2299160.5 - 1, y, m, d);
		assertDate(1582, 10, 4); // Julian calendar the day before
		// Out-of-range days roll over instead of failing: 30 February 2024 is 1 March, and day 0
		// is the last day of the month before.
		assertEquals(MA6.mldToJd(2024, 3, 1), MA6.mldToJd(2024, 2, 30), 0); // leap February rolls after 29
		assertEquals(MA6.mldToJd(2023, 12, 31), MA6.mldToJd(2024, 1, 0), 0);
		// jdToHft counts weekdays from 0 for Sunday, and a fraction of the day keeps the same
		// weekday.
		assertEquals(3, MA6.jdToHft(MA6.mldToJd(2024, 3, 20))); // Wednesday
		assertEquals(0, MA6.jdToHft(MA6.mldToJd(2024, 3, 24) + 0.99)); // Sunday, late in the day
	}

	@Test
	public void iranianCalendarFollowsTheEquinoxRule() {
		assertEquals(MA6.mldToJd(2024, 3, 20), MA6.shmToJd(1403, 1, 1), 0); // equinox 03:06 UT, before noon in Tehran
		assertEquals(MA6.mldToJd(2025, 3, 21), MA6.shmToJd(1404, 1, 1), 0); // equinox 09:01 UT, after noon
		assertEquals(MA6.mldToJd(2013, 3, 21), MA6.shmToJd(1392, 1, 1), 0);
		assertEquals(MA6.mldToJd(2023, 9, 23), MA6.shmToJd(1402, 7, 1), 0);
		// Esfand's length follows from where the next Nowruz falls, and month 13 and day 0 roll
		// over as in the Gregorian case.
		assertEquals(MA6.shmToJd(1404, 1, 1), MA6.shmToJd(1403, 12, 30) + 1, 0); // 1403 has 30 days in Esfand
		assertEquals(MA6.shmToJd(1403, 1, 1), MA6.shmToJd(1402, 12, 29) + 1, 0); // 1402 has 29
		assertEquals(MA6.shmToJd(1403, 1, 1), MA6.shmToJd(1402, 13, 1), 0);
		assertEquals(MA6.shmToJd(1402, 12, 29), MA6.shmToJd(1403, 1, 0), 0);
		// The first six months have 31 days and months 7 to 11 have 30.
		for (int month = 1; month <= 11; month++)
			assertEquals(month <= 6 ? 31 : 30, MA6.shmToJd(1403, month + 1, 1) - MA6.shmToJd(1403, month, 1), 0);
		// 0.7 of a day past midnight UT on 19 March 2024 is still 29 Esfand 1402.
		MA6.jdToShm(MA6.mldToJd(2024, 3, 19) + 0.7, y, m, d);
		assertDate(1402, 12, 29);
		MA6.jdToShm(MA6.mldToJd(2023, 9, 23), y, m, d);
		assertDate(1402, 7, 1);
		MA6.jdToShm(MA6.mldToJd(1000, 6, 1), y, m, d); // early in the range: round trip
		assertEquals(MA6.mldToJd(1000, 6, 1), MA6.shmToJd(y.val, m.val, (int) d.val), 0);
	}

	@Test
	public void tabularHijriCalendar() {
		// 1 Muharram of year 1 is Julian Day 1948439.5, where the tabular count starts.
		assertEquals(1948439.5, MA6.qmrToJd(1, 1, 1), 0);
		assertEquals(MA6.mldToJd(2024, 3, 11), MA6.qmrToJd(1445, 9, 1), 0);
		assertEquals(354, MA6.qmrToJd(2, 1, 1) - MA6.qmrToJd(1, 1, 1), 0);
		// Common years have 354 days and leap years 355.
		assertEquals(355, MA6.qmrToJd(3, 1, 1) - MA6.qmrToJd(2, 1, 1), 0); // year 2 of the cycle is leap
		// Months alternate 30 and 29 days: Ramadan 30, Shawwal 29.
		assertEquals(30, MA6.qmrToJd(1445, 10, 1) - MA6.qmrToJd(1445, 9, 1), 0);
		assertEquals(29, MA6.qmrToJd(1445, 11, 1) - MA6.qmrToJd(1445, 10, 1), 0);
		assertEquals(MA6.qmrToJd(1446, 1, 1), MA6.qmrToJd(1445, 13, 1), 0);
		assertEquals(MA6.qmrToJd(1445, 8, 29), MA6.qmrToJd(1445, 9, 0), 0);
		// Noon UT on 10 March 2024 is still 29 Shaban 1445.
		MA6.jdToQmr(MA6.mldToJd(2024, 3, 10) + 0.5, y, m, d);
		assertDate(1445, 8, 29);
		MA6.jdToQmr(MA6.qmrToJd(1447, 12, 30), y, m, d); // 1447 is leap: Dhu al-Hijjah 30 exists
		assertDate(1447, 12, 30);
	}

	@Test
	public void moonSignAndItsChanges() {
		// 133.16° is 4 × 30 + 13.16, so sign 5 counted from 1 and 13°, while 0.16° is 9.6 minutes,
		// hence 9 or 10; tr gets the Julian Day of the next sign change, within 2.5 days.
		MA6.jaiMah(2448724.5, sign, deg, min, tr); // 1992-04-12 0h: 133.16°
		assertEquals(5, sign.val);
		assertEquals(13, deg.val);
		assertTrue("minutes " + min.val, min.val >= 9 && min.val <= 10);
		assertTrue(tr.val > 2448724.5 && tr.val < 2448724.5 + 2.5);
		// A moment just past tr is 0° of the next sign, and one just before is still in the old
		// sign.
		MA6.jaiMah(tr.val + 1e-4, sign, deg, min, new Dbl(0));
		assertEquals(6, sign.val);
		assertEquals(0, deg.val);
		MA6.jaiMah(tr.val - 1e-4, sign, deg, min, new Dbl(0));
		assertEquals(5, sign.val);

		// mizan17 returns when the moon next reaches 17° of sign 7 after the given time, within
		// one 28-day round.
		double libra17 = MA6.mizan17(2448724.5);
		assertTrue(libra17 > 2448724.5 && libra17 < 2448724.5 + 28);
		MA6.jaiMah(libra17 + 1e-4, sign, deg, min, new Dbl(0));
		assertEquals(7, sign.val);
		assertEquals(17, deg.val);
		// Started at that very moment, it returns the same moment to within 1e-5 day rather than
		// the next round.
		assertEquals(libra17, MA6.mizan17(libra17), 1e-5); // at the moment itself
	}

	@Test
	public void sunRisesTransitsAndSets() {
		Dbl rise = new Dbl(0), transit = new Dbl(0), set = new Dbl(0), rise2 = new Dbl(0), transit2 = new Dbl(0), set2 = new Dbl(0);
		// Starts at 9 so a flag of 0 must have been written by the call.
		Ntgr flag = new Ntgr(9);
		double day = MA6.mldToJd(2024, 6, 21);
		// Depression 0 is the standard sunset; longitude and latitude are London's, times come
		// back as Julian Days in UT, and with one event of each kind in the window the second set
		// stays 0.
		MA6.plntRSNew(day, 0, -0.1278, 51.5074, 1, rise, transit, set, rise2, transit2, set2, flag);
		// London's solstice rise is near 03:43 UT and its set near 20:21 UT, each to within 2
		// minutes.
		assertEquals(day + (3 + 43 / 60.0) / 24, rise.val, 2 / 1440.0);
		assertEquals(day + (20 + 21 / 60.0) / 24, set.val, 2 / 1440.0);
		assertEquals(day + (12 + 2 / 60.0) / 24, transit.val, 2 / 1440.0);
		assertEquals(0, flag.val);
		assertEquals(0, rise2.val + set2.val + transit2.val, 0);

		// a depression of 4.5° comes after the standard sunset
		MA6.plntRSNew(day, 4.5, -0.1278, 51.5074, 1, rise, transit, set, rise2, transit2, set2, flag);
		assertTrue(set.val > day + (20 + 21 / 60.0) / 24 + 20 / 1440.0);

		// At latitude 70 in June the sun never sets: flag becomes 1 and rise and set stay 0,
		// though a transit is still found.
		MA6.plntRSNew(day, 0, 25, 70, 1, rise, transit, set, rise2, transit2, set2, flag);
		assertEquals(1, flag.val); // midnight sun
		assertEquals(0, rise.val + set.val, 0);
		assertTrue(transit.val > day);
		MA6.plntRSNew(MA6.mldToJd(2024, 12, 21), 0, 25, 70, 1, rise, transit, set, rise2, transit2, set2, flag);
		assertEquals(-1, flag.val); // polar night

		// a window starting in the afternoon holds the setting first, then the next rising
		MA6.plntRSNew(day + 0.5, 0, -0.1278, 51.5074, 1, rise, transit, set, rise2, transit2, set2, flag);
		assertTrue(set.val < rise.val);
		// The rise is now the next morning's, one day plus 03:43 on, allowed 3 minutes.
		assertEquals(day + 1 + (3 + 43 / 60.0) / 24, rise.val, 3 / 1440.0);
	}
}
