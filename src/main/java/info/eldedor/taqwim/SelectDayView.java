/*
 * Works out, for a moment and a place, whether each of four parts of the day is green or red in up
 * to three consecutive periods, and stores the colour resources in col. calcDay gets a sign index
 * and a change offset from MA6.jaiMah and an evening value from MA6.plntRSNew. It then builds rows
 * of sign, weekday and day of month, and checks each row against the fixed tables in isGreenDay
 * and isRedDay. Where two neighbouring rows colour a part differently, it records in tr how the
 * day is split between periods.
 */
package info.eldedor.taqwim;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.altezo.hengaamlibrary.R;

/**
 * View that colours the parts of a day by zodiac sign, weekday and day of month.
 */
public class SelectDayView extends FrameLayout {

	/** Display scale factor. */
	final float scale = 1.0f;

	private static final int QMR = 1;

	private final int TEXT_SIZE = 24;

	private TextPaint textPaint;

	private Context context;

	private FrameLayout secondFrame;

	private static int rightPad;

	private static int ll23Width;

	private View aqdView1, aqdView2, aqdView3;

	private View sfrView1, sfrView2, sfrView3;

	private View bnaView1, bnaView2, bnaView3;

	private View btdView1, btdView2, btdView3;

	private View brjView1, brjView2;

	private static String[] boruj;

	private LinearLayout secondRowLayout, secondRowLayout1, secondRowLayout2;

	private LinearLayout sfrLayout, bnaLayout, btdLayout;

	private LinearLayout secondRowLayout4;

	/** Colour resource per row and part of the day. */
	public int col[][] = { { R.color.yellow, R.color.yellow, R.color.yellow,
			R.color.yellow }, { R.color.yellow, R.color.yellow,
			R.color.yellow, R.color.yellow }, { R.color.yellow,
			R.color.yellow, R.color.yellow, R.color.yellow } };

	private LinearLayout trLayout0, trLayout1, trLayout2;

	/**
	 * Constructor
	 *
	 * @param   context
	 */
	public SelectDayView(Context context) {
		super(context);
		// Stored before initView runs, so an overriding initView can already use it.
		this.context = context;
		initView();
	}

	/**
	 * Constructor
	 *
	 * @param   context
	 * @param   attrs
	 */
	public SelectDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * Constructor
	 *
	 * @param   context
	 * @param   attrs
	 * @param   defStyle
	 */
	public SelectDayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * Initializes the view; does nothing here.
	 */
	protected void initView() {

	};

	/**
	 * Checks whether a value is listed as favourable.
	 *
	 * @param   m    part of the day (0 to 3)
	 * @param   n    category: 0 sign, 1 weekday, 2 day of month
	 * @param   day  value to look up
	 */
	private boolean isGreenDay(int m, int n, int day) {
		// Indexed as [m][n], with m 0 to 3 and n 0 to 2; other indexes throw
		// ArrayIndexOutOfBoundsException. An empty inner array means nothing matches, so
		// isGreenDay(3, 1, x) is false for any x, while isGreenDay(0, 1, 6) is true.
		int[][][] green = { { { 1, 2, 4, 5, 6, 8 }, { 6 },
			{ 1, 2, 4, 6, 7, 9, 12, 14, 15, 17, 18, 19, 23, 27 } },
			{ { 0, 2, 3, 5, 6, 8 }, { 0, 1, 3, 5 },
			{ 1, 2, 6, 7, 9, 10, 11, 12, 14, 17, 18, 19, 20, 22, 23, 27 } },
			{ { 1, 5, 10 }, { 1 },
			{ 2, 4, 7, 9, 12, 14, 15, 16, 17, 18, 19, 20, 23, 27, 29, 30 } },
			{ { 0, 3, 9 }, {}, { 2, 7, 9, 11, 12, 14, 15, 18, 19, 23, 27, 29, 30 } } };

		for (int i = 0; i < green[m][n].length; i++) {
			if (green[m][n][i] == day) {
				return true;
			}
		}

		return false;

	}

	/**
	 * Checks whether a value is listed as unfavourable.
	 *
	 * @param   m    part of the day (0 to 3)
	 * @param   n    category: 0 sign, 1 weekday, 2 day of month
	 * @param   day  value to look up
	 */
	private boolean isRedDay(int m, int n, int day) {
		// Same shape and indexing as the green table; for example isRedDay(1, 1, 2) is true
		// because weekday 2 is listed for part 1.
		int[][][] red = { { { 0, 3, 7, 10 }, {}, { 3, 5, 13, 16, 21, 24, 25, 26, 28, 29, 30 } },
			{ { 7, 10 }, { 2, 4 }, { 3, 4, 5, 8, 13, 16, 21, 24, 25, 26, 28, 29, 30 } },
			{ { 0, 2, 3, 7, 9 }, {}, { 3, 5, 13, 21, 24, 25 } },
			{ { 7 }, {}, { 3, 5, 13, 16, 21, 24, 25 } } };

		for (int i = 0; i < red[m][n].length; i++) {
			if (red[m][n][i] == day) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Works out the colours of the parts of the day from the moon's zodiac
	 * sign, the weekday and the day of the month, and where they change.
	 */
	public void calcDay(Datime dt, float latitude, float longitude, float sbhDeg, float mgrbDeg) {

		Dbl sbhMd = new Dbl(0.0), wkrhMd = new Dbl(0.0), shmsMd = new Dbl(0.0);

		Dbl dohaMd = new Dbl(0.0);
		Dbl magribUd = new Dbl(0.0);

		Dbl dwrhMd = new Dbl(0.0), mydMd = new Dbl(0.0), dwabirMd = new Dbl(0.0);

		Dbl fajrUd = new Dbl(0.0), ishaUd = new Dbl(0.0);
		Dbl qbiliUd = new Dbl(0.0);

		Ntgr szaman = new Ntgr(0);

		Dbl jdTr = new Dbl(0.0);

		Ntgr brjNo = new Ntgr(0), deg = new Ntgr(0), min = new Ntgr(0);

		// Starts with the whole span in the first period and nothing in the others, which stays so
		// when no part changes colour.
		double[] tr = { 1, 0, 0 };
		int sDay, sDay2;
		int sWeekDay, sWeekDay2;
		int m, n;
		double abTr, bcTr;

		// Laid out with the same [row][part] order as col.
		View[][] sdvAll = { { aqdView1, sfrView1, bnaView1, btdView1 },
			{ aqdView2, sfrView2, bnaView2, btdView2 },
			{ aqdView3, sfrView3, bnaView3, btdView3 } };

		LinearLayout[] trLayout = { trLayout0, trLayout1, trLayout2 };

		// The Dbl and Ntgr arguments are holders whose val fields are read after the call.
		// brjNo.val is taken as 1-based, and brj2 wraps, so brj1 11 gives brj2 0.
		MA6.jaiMah(dt.jdUT0, brjNo, deg, min, jdTr);
		int brj1 = brjNo.val - 1;
		int brj2 = (brj1 + 1) % 12;
		// This local shadows the static field of the same name within this method.
		int boruj = brj1 % 2;
		double jmSem = jdTr.val - dt.jdUT0;

		// For sign index 6 the offset is recomputed from MA6.mizan17; only an offset above 25
		// moves the sign to 7.
		if (brj1 == 6) {
			jmSem = MA6.mizan17(dt.jdUT0) - dt.jdUT0;

			if (!(jmSem < 1) && jmSem > 25) {
				brj1 = 7;
			}
		}

		qbiliUd.val = 0;

		Log.v("clock", "SDVin");
		// Of the filled holders, only magribUd is read afterwards.
		MA6.plntRSNew(dt.jdUT0, mgrbDeg, longitude, latitude, 1, sbhMd, dohaMd, magribUd, wkrhMd, shmsMd, dwrhMd, szaman);
		Log.v("clock", "SDVout");

		// With a value of zero or less nothing is computed, and col keeps whatever colours it
		// already held.
		if (magribUd.val > 0) {

			double jdVarebGreen = magribUd.val - dt.jdUT0;
			double dayTr = jdVarebGreen;
			int day = dt.getDay(1);
			// Day 29 asks dt.getNextDay(1) for the following day, day 30 wraps to 1, and any other
			// day just adds one, so 14 gives 15.
			int day2 = day == 29 ? dt.getNextDay(1) : (day == 30 ? 1
				: day + 1);

			sWeekDay = dt.getWeekDay();
			sWeekDay2 = (sWeekDay + 1) % 7;

			sDay = brj1;
			sDay2 = sWeekDay;
			int sDay3 = day;
			int[] rowA = { sDay, sDay2, sDay3 };

			// The red pass runs after the green pass, so red wins for a part that matches both
			// tables. A part matching neither keeps its current colour.
			for (m = 0; m <= 3; m++) {
				for (n = 0; n <= 2; n++) {
					if (isGreenDay(m, n, rowA[n])) {
						col[0][m] = R.color.green;
					}
				}

				for (n = 0; n <= 2; n++) {
					if (isRedDay(m, n, rowA[n])) {
						col[0][m] = R.color.red;
					}
				}

			}

			// If the sign changes before the evening value, row 1 takes the next sign with today's
			// weekday and day, and row 2 advances all three. Otherwise row 1 keeps the sign and
			// advances weekday and day.
			if (jmSem < jdVarebGreen) {

				sDay = brj2;
				sDay2 = sWeekDay;
				sDay3 = day;
				rowA = new int[] { sDay, sDay2, sDay3 };

				for (m = 0; m <= 3; m++) {

					for (n = 0; n <= 2; n++) {
						if (isGreenDay(m, n, rowA[n])) {
							col[1][m] = R.color.green;
						}
					}

					for (n = 0; n <= 2; n++) {
						if (isRedDay(m, n, rowA[n])) {
							col[1][m] = R.color.red;
						}
					}

					// With jmSem 0.3 a colour change gives tr {0.3, 0.7, 0}.
					if (col[0][m] != col[1][m]) {
						tr[0] = jmSem;
						tr[1] = 1 - jmSem;
					}
				}

				sDay = brj2;
				sDay2 = sWeekDay2;
				sDay3 = day2;
				rowA = new int[] { sDay, sDay2, sDay3 };

				for (m = 0; m <= 3; m++) {

					for (n = 0; n <= 2; n++) {
						if (isGreenDay(m, n, rowA[n])) {
							col[2][m] = R.color.green;
						}
					}

					for (n = 0; n <= 2; n++) {
						if (isRedDay(m, n, rowA[n])) {
							col[2][m] = R.color.red;
						}
					}
					// If the first split is already recorded, with jmSem 0.3 and dayTr 0.75, tr
					// becomes {0.3, 0.45, 0.25}.
					if (col[1][m] != col[2][m]) {
						if (tr[0] == jmSem) {
							tr[1] = dayTr - jmSem;
							tr[2] = 1 - dayTr;
						} else {
							tr[0] = dayTr;
							tr[2] = 1 - dayTr;
						}
					}
				}

			} else { // jmSem >= jdVarebGreen

				sDay = brj1;
				sDay2 = sWeekDay2;
				sDay3 = day2;
				rowA = new int[] { sDay, sDay2, sDay3 };

				for (m = 0; m <= 3; m++) {

					for (n = 0; n <= 2; n++) {
						if (isGreenDay(m, n, rowA[n])) {
							col[1][m] = R.color.green;
						}
					}

					for (n = 0; n <= 2; n++) {
						if (isRedDay(m, n, rowA[n])) {
							col[1][m] = R.color.red;
						}
					}

					// With jdVarebGreen 0.6 a colour change gives tr {0.6, 0.4, 0}.
					if (col[0][m] != col[1][m]) {
						tr[0] = jdVarebGreen;
						tr[1] = 1 - jdVarebGreen;
					}
				}

				// A third row is only built when the sign change comes within an offset of 1.
				if (jmSem < 1) {

					sDay = brj2;
					sDay2 = sWeekDay2;
					sDay3 = day2;
					rowA = new int[] { sDay, sDay2, sDay3 };

					for (m = 0; m <= 3; m++) {

						for (n = 0; n <= 2; n++) {
							if (isGreenDay(m, n, rowA[n])) {
								col[2][m] = R.color.green;
							}
						}

						for (n = 0; n <= 2; n++) {
							if (isRedDay(m, n, rowA[n])) {
								col[2][m] = R.color.red;
							}
						}

						if (col[1][m] != col[2][m]) {
							// With jdVarebGreen 0.6 and jmSem 0.9, tr becomes {0.6, 0.3, 0.1},
							// whose parts still sum to 1.
							if (tr[0] == jdVarebGreen) {
								tr[1] = jmSem - jdVarebGreen;
								tr[2] = 1 - jmSem;
							} else {
								tr[0] = jmSem;
								tr[2] = 1 - jmSem;
							}
						}
					}

				}
			}

			// abTr and bcTr take the first two fractions of tr when tr[0] differs from jmSem or
			// from jdVarebGreen.
			if (tr[0] != jmSem) {
				abTr = tr[0];
				bcTr = tr[1];
			}

			if (tr[0] != jdVarebGreen) {
				abTr = tr[0];
				bcTr = tr[1];
			}
		}
	}

}
