/*
 * Exercises Datime over its three calendars, indexed by the asserts as 0 Iranian, 1 Hijri and 2
 * Gregorian: naming, day stepping, the Hijri day offset and jumps to a month's start, then
 * SelectDayView's day colours. JUnit builds a new instance for each test, so every test gets a
 * fresh dt and no offset carries over.
 */
package info.eldedor.taqwim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altezo.hengaamlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatimeTest {
	// Datime's time differences are UT minus local time: -3.5 for Tehran
	private final Datime dt = new Datime(RuntimeEnvironment.getApplication(), -3.5, 0, 0);

	@Test
	public void namesAndStepping() {
		dt.setTime(10, 30);
		// 19 March 2024 is 29 Esfand 1402, so the next day number is 1 and incDate crosses into
		// 1403.
		dt.setDate(2, 2024, 3, 19);
		assertEquals("Esfand", dt.getMonthName(0));
		assertEquals(29, dt.getDay(0));
		assertEquals(1, dt.getNextDay(0));
		assertEquals("Tuesday", dt.getWeekDayName());
		dt.incDate();
		assertEquals(1403, dt.getYear(0));
		assertEquals("Farvardin", dt.getMonthName(0));
		assertEquals("Wednesday", dt.getWeekDayName());
		assertEquals("Ramadan", dt.getMonthName(1));
		assertEquals(10, dt.getDay(1));
		assertEquals("March", dt.getMonthName(2));
		assertEquals(10, dt.getHr());
		assertEquals(30, dt.getMin());

		dt.setDate(0, 1402, 7, 1);
		// Dates are packed as yyyymmdd for a single compare: 1 Mehr 1402 is 23 September 2023.
		assertEquals(2023 * 10000 + 9 * 100 + 23, dt.getYear(2) * 10000 + dt.getMonth(2) * 100 + dt.getDay(2));
		// 1 Ramadan 1445 falls on 11 March 2024; stepping back gives 29 Shaban because Shaban has
		// 29 days here.
		dt.setDate(1, 1445, 9, 1);
		assertEquals(11, dt.getDay(2));
		dt.decDate();
		assertEquals(29, dt.getDay(1));
		assertEquals("Shaban", dt.getMonthName(1));
	}

	private int qamari() {
		return dt.getYear(1) * 10000 + dt.getMonth(1) * 100 + dt.getDay(1);
	}

	@Test
	public void hijriOffsetMovesTheWholeDate() {
		dt.setDate(1, 1445, 9, 30);
		// An offset of 1 moves the shown date a day on, across the month end: 30 Ramadan shows as
		// 1 Shawwal.
		dt.chgAddQmr(1);
		assertEquals(1445 * 10000 + 10 * 100 + 1, qamari());
		dt.setDate(1, 1445, 12, 30); // a date entered with an offset shows as entered
		assertEquals(1445 * 10000 + 12 * 100 + 30, qamari());
		dt.incDate();
		assertEquals(1446 * 10000 + 1 * 100 + 1, qamari());
		// The offset is put back to 0 before each new date so the next check starts from the plain
		// date.
		dt.chgAddQmr(0);
		dt.setDate(1, 1445, 10, 29); // Shawwal has 29 days
		dt.chgAddQmr(1);
		assertEquals(1445 * 10000 + 11 * 100 + 1, qamari());
		dt.chgAddQmr(0);
		dt.setDate(1, 1445, 10, 1);
		dt.chgAddQmr(-1);
		assertEquals(1445 * 10000 + 9 * 100 + 30, qamari());
		dt.setDate(1, 1445, 9, 15);
		assertEquals(15, dt.getDay(1));
	}

	@Test
	public void nextMonthBeginsAtTheEvesSunset() {
		dt.setDate(1, 1445, 9, 15);
		// Takes longitude then latitude, the reverse of calcDay below.
		dt.nextMonthBeg(51.389, 35.6892); // Tehran
		assertEquals(9, dt.getMonth(1));
		assertEquals(30, dt.getDay(1)); // the evening before 1 Shawwal
		assertTrue("hour " + dt.getHr(), dt.getHr() >= 17 && dt.getHr() <= 19);
		dt.prevMonthBeg(51.389, 35.6892);
		// Going back lands on the evening before 1 Ramadan, still dated in month 8.
		assertEquals(8, dt.getMonth(1));
		assertTrue(dt.getHr() >= 17 && dt.getHr() <= 19);
	}

	@Test
	public void dayColoursComeFromTheSunsetAndTheMoon() {
		dt.setTime(12, 0);
		dt.setDate(1, 1445, 9, 3); // day 3 is unfavourable in every part of the day
		SelectDayView view = new SelectDayView(RuntimeEnvironment.getApplication());
		// Arguments here are latitude, longitude, then the fajr and maghrib angles; col[0] holds
		// the four parts of the shown day.
		view.calcDay(dt, 35.6892f, 51.389f, 16.5f, 4.5f);
		for (int part = 0; part < 4; part++)
			assertEquals(R.color.red, view.col[0][part]);

		// no maghrib in the polar night: the colours are not worked out
		dt.setDate(2, 2024, 12, 21);
		view = new SelectDayView(RuntimeEnvironment.getApplication());
		view.calcDay(dt, 80f, 15f, 16.5f, 4.5f);
		for (int part = 0; part < 4; part++)
			assertEquals(R.color.yellow, view.col[0][part]);
	}
}
