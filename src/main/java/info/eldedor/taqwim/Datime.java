package info.eldedor.taqwim;

import android.content.Context;

import com.altezo.hengaamlibrary.R;

/**
 * Holds one moment as a local Julian day (jdLoc) and derives dates in three calendars, indexed 0
 * shm, 1 qmr, 2 mld. Any other cal index is out of bounds for the arrays.
 */
public class Datime {
	private Ntgr yy = new Ntgr(0),mm = new Ntgr(0);
	private Dbl dd = new Dbl(0);
   	private int year[] = new int[3],month[] = new int[3],day[] = new int[3];
	private String[] weekDays;
	private String[][] monthNames;

	private int minute,hour;

	public double jdLoc; // jd of sh/qr/mld date + time
	public double jdUT; // jd of sh/qr/mld date + time
	public double jdLoc0; // jd of sh/qr/mld date at 0h
	public double jdUT0; // jd of sh/qr/mld date at 0h

	public double defDiff; // constant default time diff: user input
	public int defDST; // constant default DST: user input
	public double locDiff; // current time diff: user/GPS
	public int tmpDST; // current DST: user input
	public int addQmr; // additional days for Qamari date

	public Datime(Context ctx, double defDiff, int defDST,int addQmr) {
		this.defDiff = defDiff;
		this.locDiff = defDiff;
		this.defDST = defDST;
		this.tmpDST = defDST;
		this.addQmr = addQmr;
		monthNames = new String[3][];
		weekDays = ctx.getResources().getStringArray(R.array.lblsDayOfWeek);
		monthNames[0] = ctx.getResources().getStringArray(R.array.lblsMonthNames_Shamsi);
		monthNames[1] = ctx.getResources().getStringArray(R.array.lblsMonthNames_Qamari);
		monthNames[2] = ctx.getResources().getStringArray(R.array.lblsMonthNames_Miladi);
		setToNow();
	}

	public void setToNow() {
		jdLoc = jdLocNow();
		calculateTaqwims();
	}

	/**
	 * calculateTaqwims adds back (locDiff + tmpDST)/24, so jdUT ends up as now + (defDiff +
	 * defDST)/24. For example, defDiff 3.5 and defDST 1 give now + 4.5/24.
	 */
	double jdLocNow() {
		return MA6.rtcToJd() // UT_JD_now
				+ ( defDiff + defDST - tmpDST - locDiff )
				/ 24.0;
	}

	public void calculateTaqwims() {
		jdUT = jdLoc + ( locDiff + tmpDST ) / 24.0; // this is at origin/0 longitude
		// clamp system date and time to the supported range
		if (jdUT < 1948440) { // start of year 1 AH
			// Only the whole-day part moves and the time of day is kept: 1948000.3 becomes
			// 1948440.3. jdLoc is then recomputed so the two stay consistent.
			jdUT += 1948440 - (int)jdUT;
			jdLoc = jdUT - ( locDiff + tmpDST ) / 24.0;
		}
		else if (jdUT >= 2816786) {
			jdUT += 2816785 - (int)jdUT;
			jdLoc = jdUT - ( locDiff + tmpDST ) / 24.0;
		}
		
		// Julian days start at noon, so local midnight ends in .5. For example, 2460000.2 gives
		// 2459999.5.
		jdLoc0 = getJD0(this.jdLoc); // 0h
		jdUT0 = jdLoc0 + ( locDiff + tmpDST ) / 24.0; // this is 0h at origin/0 longitude
		// Both values are truncated: a day fraction of 0.75 gives hour 18, minute 0.
		hour = (int)((jdLoc - jdLoc0) * 24.0);
		minute = (int)( ((jdLoc - jdLoc0) * 24.0 - hour) * 60.0);
		MA6.jdToShm(jdLoc,yy,mm,dd);
		year[0] = yy.val;
		month[0] = mm.val; // shm month
		day[0] = (int)dd.val; // shm date
		// the Qamari date is adjusted either way by moving the day itself: add or subtract days
		MA6.jdToQmr(jdLoc + addQmr,yy,mm,dd);
		year[1] = yy.val;
		month[1] = mm.val; // qmr month
		day[1] = (int)dd.val; // qmr date
		
		MA6.jdToMld(jdLoc,yy,mm,dd);
		year[2] = yy.val;
		month[2] = mm.val;
		day[2] = (int)dd.val;
	}
	
	public double getJD0(double jd) {
		return (int)(jd - 0.5) + 0.5;
	}

	public void chgLocDiff(double diff) {
		// Shifting jdLoc by old - new keeps jdUT unchanged. Only the local clock reading moves.
		jdLoc += (locDiff-diff)/24.0;
		locDiff = diff;
		calculateTaqwims();
	}
	
	public void chgDefDiff(double diff) {
		jdLoc -= (defDiff-diff)/24.0;
		defDiff = diff;
		calculateTaqwims();
	}
	
	public void chgAddQmr(int add) {
		addQmr = add;
		calculateTaqwims();
	}
	
	public void setToDay() { // now set to today but keep the current time
		// 1e-8 day (under 1 ms) keeps floating error from truncating the minute down by one.
		jdLoc = getJD0(jdLocNow()) + hour/24.0 + minute/1440.0 + 1e-8;
		calculateTaqwims();
	}

	public int getMin() {
		return minute;
	}

	public int getHr() {
		return hour;
	}

	public String getWeekDayName() {
		return weekDays[MA6.jdToHft(jdLoc)];
	}

	public int getWeekDay() {
		return MA6.jdToHft(jdLoc);
	}
	
	public int getYear(int cal) {
		return year[cal];
	}

	public int getMonth(int cal) {
		return month[cal];
	}

	public String getMonthName(int cal) {
		return monthNames[cal][month[cal] - 1];
	}
	
	public int getDay(int cal) {
		return day[cal];
	}
	
	public int getNextDay(int cal) {
		switch(cal) {
		case 0:
			MA6.jdToShm(jdLoc+1,yy,mm,dd);
			break;
		case 1:
			MA6.jdToQmr(jdLoc+1+addQmr,yy,mm,dd);
			break;
		case 2:
			MA6.jdToMld(jdLoc+1,yy,mm,dd);
			break;
		}
		return (int)dd.val;
	}

	public int getDayLap() { // day lap (lag)
		// Both operands end in .5, so this is a whole number of days, negative for past dates.
		// floor absorbs rounding noise.
		return (int)Math.floor(jdLoc0 - getJD0(jdLocNow()));
	}

	public void chgTmpDST(int toDST) {
		double chgDST = 1/24.0;
		// The shift depends only on toDST, so calling twice with the same value shifts twice.
		if (toDST == 0) {
			jdLoc -= chgDST;
		}
		else
			jdLoc += chgDST;
		tmpDST = toDST;
		calculateTaqwims();
	}
	
	public void chgDefDST(int toDST) {
		double chgDST = 1/24.0;
		if (toDST == 0) {
			jdLoc += chgDST;
		}
		else {
			jdLoc -= chgDST;
		}
		defDST = toDST;
		calculateTaqwims();
	}
	
	public void setTime(int hr, int min) {
		jdLoc = jdLoc0 + hr/24.0 + min/1440.0 + 1e-8;
		calculateTaqwims();
	}
	
	public void setDate(int cal, int yr, int mn, int da) {
		double dd = hour/24.0 + minute/1440.0 + 1e-8;
		switch(cal) {
		case 0:
			jdLoc = MA6.shmToJd(yr,mn,da) + dd;
			break;
		case 1:
			jdLoc = MA6.qmrToJd(yr,mn,da - addQmr) + dd;
			break;
		case 2:
			jdLoc = MA6.mldToJd(yr,mn,da) + dd;
			break;
		}
		calculateTaqwims();
	}
	
	public void incDate() {
		jdLoc += 1;
		calculateTaqwims();
	}
	
	public void decDate() {
		jdLoc -= 1;
		calculateTaqwims();
	}

	public void incMin() {
		// 1/1440 day, one minute.
		jdLoc += 0.0006944444444444445;
		calculateTaqwims();
	}

	public void decMin() {
		jdLoc -= 0.0006944444444444445;
		calculateTaqwims();
	}
	
	public void nextMonthBeg(double lon, double lat) {
		Dbl tlu = new Dbl(0);
		Dbl zhr = new Dbl(0);
		Dbl mgrb = new Dbl(0);
		Dbl tlu2 = new Dbl(0);
		Dbl zhr2 = new Dbl(0);
		Dbl mgrb2 = new Dbl(0);
		Ntgr oqFlg = new Ntgr(0);
		double jd = MA6.qmrToJd(getYear(1),getMonth(1) + 1,0);
		// to cover all round cases: next month beginning may be very close to curr date
		if(jd < jdLoc)
			jd = MA6.qmrToJd(getYear(1),getMonth(1) + 2,0);
		MA6.plntRSNew(jd + ( locDiff + tmpDST ) / 24.0,0,lon,lat,1,tlu,zhr,mgrb,tlu2,zhr2,mgrb2,oqFlg);
		// jdLoc moves only when mgrb2 is 0 and mgrb is positive. mgrb is truncated to a whole
		// minute (×1440) before being converted to local time.
		if(mgrb2.val== 0 && mgrb.val > 0)
			jdLoc = ((long)(mgrb.val * 24 * 60))/(24.0 * 60)+1.0E-8 - ( locDiff + tmpDST ) / 24.0;
		calculateTaqwims();
	}

	public void prevMonthBeg(double lon, double lat) {
		Dbl tlu = new Dbl(0);
		Dbl zhr = new Dbl(0);
		Dbl mgrb = new Dbl(0);
		Dbl tlu2 = new Dbl(0);
		Dbl zhr2 = new Dbl(0);
		Dbl mgrb2 = new Dbl(0);
		Ntgr oqFlg = new Ntgr(0);
		double jd = MA6.qmrToJd(getYear(1),getMonth(1),0) + ( locDiff + tmpDST ) / 24.0;
		MA6.plntRSNew(jd,0,lon,lat,1,tlu,zhr,mgrb,tlu2,zhr2,mgrb2,oqFlg);
		if(mgrb2.val== 0 && mgrb.val > 0)
			jdLoc = ((long)(mgrb.val * 24 * 60))/(24.0 * 60)+1.0E-8- ( locDiff + tmpDST ) / 24.0;
		calculateTaqwims();
	}
}
