/*
 * Holds the Iranian date of the last Gregorian date given. setGregorianDate turns that date into a
 * Julian day and then into year, month and day, and the getters read them back. setGregorianDate
 * must be called first; before that the getters return 0.
 */
package com.altezo.commonroutines;

import info.eldedor.taqwim.Dbl;
import info.eldedor.taqwim.MA6;
import info.eldedor.taqwim.Ntgr;

/**
 * Converts a Gregorian date to the Iranian (Solar Hijri) calendar through MA6.
 */
public class JavaSource_Calendar {
	public static final String[] farsi_month_name = { "Farvardin", "Ordibehesht", "Khordad", "Tir", "Mordad",
			"Shahrivar", "Mehr", "Aban", "Azar", "Dey", "Bahman", "Esfand" };

	/**
	 * Overwritten by each setGregorianDate call.
	 */
	private final Ntgr year = new Ntgr(0), month = new Ntgr(0);
	private final Dbl day = new Dbl(0);

	public void setGregorianDate(int y, int m, int d) {
		MA6.jdToShm(MA6.mldToJd(y, m, d), year, month, day);
	}

	public int getIranianYear() {
		return year.val;
	}

	public int getIranianMonth() {
		return month.val;
	}

	public int getIranianDay() {
		// The fraction of the day is dropped; for a Julian day at 0h it is 0 anyway.
		return (int) day.val;
	}
}
