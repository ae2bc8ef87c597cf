/*
 * Draws an analog clock face onto a caller-supplied Canvas. It covers the dial surface, moon sky
 * and moon phase picture, minute and day-of-month rings, hour and minute hands, sun and crescent
 * day markers, the moonBorj image and several text slots. buildClockCanvas reads the current time,
 * converts the date with JavaSource_Calendar into the dateTimeConv field, then calls
 * paintClockCanvas. A ClockRender.Background pass paints everything except the second hand, and a
 * ClockRender.SecondsHand pass paints only that hand, so a full frame needs both passes on the
 * same canvas. Bitmaps live in static fields that checkBitmaps fills lazily and that all instances
 * share. The moon images are re-decoded only when their cached index changes.
 */
package com.altezo.clockwidget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.DateFormat;

import com.telsalix.OpenTypeTextWriter.FastStringToGlyph;
import com.altezo.commonroutines.JavaSource_Calendar;
import com.altezo.hengaamlibrary.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * Per-instance state holds the time format, the cached moon indices and the last date conversion.
 * Decoded bitmaps and the typeface are static, so every instance draws with the same images once
 * they are loaded.
 */
public final class ClockPaintingRoutines {
	
	static final String ACTION_UPDATE = "com.altezo.elegantclockwidget.action.UPDATE";
	
	/**
	 * Chosen once by setParams from the system 24-hour setting and passed to DateFormat.format for
	 * the time string.
	 */
	private static final String FORMAT_12_HOURS = "hh:mm";
    private static final String FORMAT_24_HOURS = "kk:mm";
     
    private static final IntentFilter sIntentFilter;

    static {    	
        // Built once when the class loads and covers the per-minute tick plus clock and time zone
        // changes.
        sIntentFilter = new IntentFilter();
        sIntentFilter.addAction(Intent.ACTION_TIME_TICK); // receive broadcasts
        sIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        sIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
    }
	
	/**
	 * Each of these is loaded only while still null, in checkBitmaps. A theme change therefore
	 * shows new hand or surface images only after the fields are set back to null.
	 */
	public static Bitmap secondHandBitmap,clockSurfaceBitmap,hourHandBitmapTrans,hourHandBitmap,minuteHandBitmapTrans,minuteHandBitmap;
	/**
	 * clockMoonPhase and clockMoonBorj are re-decoded when lastMoonPhase or lastMoonBorj no longer
	 * matches the current value.
	 */
	public static Bitmap shamsiDaySunBitmap,alarmBellBitmap,qamariDayHelalBitmap,clockMoonSky,clockMoonSkyDay,clockMoonPhase,clockMoonBorj;
	public static Typeface font;	
	/**
	 * Starts at -2, a value no index into moonBorjs can equal, so the first Background pass
	 * decodes the moonBorj image.
	 */
	public static int lastMoonBorj=-2;
	
	/**
	 * Fraction of the second hand bitmap's height where its rotation pivot sits. For a 200 px tall
	 * bitmap the pivot is about 147.8 px from the top.
	 */
	public static float secondHandPinOffset = 0.739229f;
	
	private Calendar mCalendar;
	/**
	 * lastMinutes starts at -1 so the first Background pass copies moonBorj and moonphase from the
	 * app.
	 */
	private int lastMinutes=-1,moonphase=1;
	int lastMoonPhase=-1,moonBorj=-1;
    private String mFormat,amText,pmText;
    private Context mC;
    private ClockApp mApp;
    private JavaSource_Calendar dateTimeConv;
    /**
     * Gates the row of 30 tick marks around the moon semicircle in paintClockCanvas.
     */
    private boolean DrawQamariTicksAroundSemiCircle;
        
	/**
	 * Twelve images indexed by moonBorj. moonBorjs is used for themes 0 and 2, and the _darktheme
	 * array for the other theme values.
	 */
	int[] moonBorjs={R.drawable.borj_0000_borj_01,R.drawable.borj_0001_borj_02,R.drawable.borj_0002_borj_03,R.drawable.borj_0003_borj_04,R.drawable.borj_0004_borj_05,R.drawable.borj_0005_borj_06,R.drawable.borj_0006_borj_07,R.drawable.borj_0007_borj_08,R.drawable.borj_0008_borj_09,R.drawable.borj_0009_borj_10,R.drawable.borj_0010_borj_11,R.drawable.borj_0011_borj_12};
	int[] moonBorjs_darktheme={R.drawable.borj_darktheme_0000_borj_01,R.drawable.borj_darktheme_0001_borj_02,R.drawable.borj_darktheme_0002_borj_03,R.drawable.borj_darktheme_0003_borj_04,R.drawable.borj_darktheme_0004_borj_05,R.drawable.borj_darktheme_0005_borj_06,R.drawable.borj_darktheme_0006_borj_07,R.drawable.borj_darktheme_0007_borj_08,R.drawable.borj_darktheme_0008_borj_09,R.drawable.borj_darktheme_0009_borj_10,R.drawable.borj_darktheme_0010_borj_11,R.drawable.borj_darktheme_0011_borj_12};
	/**
	 * Thirty entries indexed by max(0, Qamari_D - 2). The last seven repeat the final image, so
	 * high day values still land on a valid entry, e.g. day 30 gives index 28.
	 */
	int[] moonPhases={R.drawable.moon_phases_0002_layer_1,R.drawable.moon_phases_0003_layer_2,R.drawable.moon_phases_0004_layer_3,R.drawable.moon_phases_0005_layer_4,R.drawable.moon_phases_0006_layer_5,R.drawable.moon_phases_0007_layer_6,R.drawable.moon_phases_0008_layer_7,R.drawable.moon_phases_0009_layer_8,R.drawable.moon_phases_0010_layer_9,R.drawable.moon_phases_0011_layer_10,R.drawable.moon_phases_0012_layer_11,R.drawable.moon_phases_0013_layer_12,R.drawable.moon_phases_0014_layer_13,R.drawable.moon_phases_0015_layer_14,R.drawable.moon_phases_0016_layer_15,R.drawable.moon_phases_0017_layer_16,R.drawable.moon_phases_0018_layer_17,R.drawable.moon_phases_0019_layer_18,R.drawable.moon_phases_0020_layer_19,R.drawable.moon_phases_0021_layer_20,R.drawable.moon_phases_0022_layer_21,R.drawable.moon_phases_0023_layer_22,R.drawable.moon_phases_0024_layer_23,
		R.drawable.moon_phases_0024_layer_23,R.drawable.moon_phases_0024_layer_23,R.drawable.moon_phases_0024_layer_23,R.drawable.moon_phases_0024_layer_23,R.drawable.moon_phases_0024_layer_23,R.drawable.moon_phases_0024_layer_23,R.drawable.moon_phases_0024_layer_23};
	/**
	 * Pin offsets are fractions of a bitmap's height used as the rotation pivot. The sun and
	 * crescent offsets are instead multiplied by ClockApp.MainBitmapLoadedWidth.
	 */
	float hourHandPinOffset = 0.9212598f;
	float minuteHandPinOffset = 0.9447853f;
	float hourHandTransPinOffset = 0.9094488f;
	float minuteHandTransPinOffset = 0.9202454f;
	float shamsiDaySunBitmapPinOffset = 0.511f;
	float mahakMoonHandPinOffset = 0.46f;
	float alarmBellPinOffset = 0.435f;
	/**
	 * Days 8 to 23 are drawn on the inner oval with a negative sweep, so their arcs run the other
	 * way from the remaining days; the same range also flips which side the month-name labels
	 * take.
	 */
	private static  final int  lower_days_start=8,lower_days_end=23;
	
	/**
	 * setParams runs only here, so the time pattern and AM/PM texts stay as they were when this
	 * object was built.
	 */
	public ClockPaintingRoutines( Context context,ClockApp _mApp){
		mC=context;
		mApp=_mApp;
		setParams();
	}
	/**
	 * Interface language 0 keeps the string as is. Any other language passes it through
	 * FastStringToGlyph.FarsiNumbers.
	 */
	String farsiOrEnglishNumbers(String cur){
		if (mApp.getInterfaceLanguage(0)==0)
			return cur;
		else
			return FastStringToGlyph.FarsiNumbers(cur);
	}
	/**
	 * Gathers the current time and date and forwards them to paintClockCanvas. When showSeconds is
	 * false the seconds argument is -1, which suppresses the second hand. A widget gets whole
	 * seconds only (12 s gives 12000), while the app adds the milliseconds (12.345 s gives 12345).
	 * The hour comes from Calendar.HOUR, so it ranges 0 to 11.
	 */
	public void buildClockCanvas(boolean showSeconds, boolean isForWidget,ClockRender clockRender,Canvas MyCanvas,int WW,int HH,boolean force4bit){
		
    	mCalendar.setTimeInMillis(System.currentTimeMillis());
    	String dayTime="";
    	// In 24-hour mode dayTime stays empty.
    	if (!is24HourFormat(mC)){
    		boolean TheAM= mCalendar.get(Calendar.AM_PM) == Calendar.AM;
    		if (TheAM)
    			dayTime = amText;
        	else
        		dayTime = pmText;
    	}
    	Calendar tt = Calendar.getInstance();
    	// A fresh converter is kept in a field because paintClockCanvas reads the Iranian day and
    	// month from it. Calendar.MONTH is 0-based, hence the +1.
    	dateTimeConv=new JavaSource_Calendar();
        dateTimeConv.setGregorianDate(tt.get(Calendar.YEAR),
    			tt.get(Calendar.MONTH)+1,
    			tt.get(Calendar.DAY_OF_MONTH));
        String monthName=JavaSource_Calendar.farsi_month_name[(dateTimeConv.getIranianMonth()-1)];
        
        	paintClockCanvas(tt.get(Calendar.HOUR),
    			tt.get(Calendar.MINUTE),
    			(showSeconds)?tt.get(Calendar.SECOND)*1000+(isForWidget?0:tt.get(Calendar.MILLISECOND)):-1,
    			farsiOrEnglishNumbers(DateFormat.format(mFormat, mCalendar).toString()),				
    			dayTime,				
    			mApp.lblsDayOfWeek[mCalendar.getTime().getDay()],
    			farsiOrEnglishNumbers(String.format("%d",dateTimeConv.getIranianDay())),
    			farsiOrEnglishNumbers(String.format("%2d",dateTimeConv.getIranianMonth())),
    			farsiOrEnglishNumbers(String.format("%2d",dateTimeConv.getIranianYear())),
    			clockRender,MyCanvas,WW,HH,force4bit);
    }

    private void setParams() {
    	mFormat = is24HourFormat(mC)?FORMAT_24_HOURS:FORMAT_12_HOURS;
        mCalendar = Calendar.getInstance();        
        // The AM/PM strings come from the default locale, are upper-cased, and go through
        // FarsiNumbers whatever the interface language.
        String[] amPmStrings = new DateFormatSymbols().getAmPmStrings();
	    amText = FastStringToGlyph.FarsiNumbers(amPmStrings[0].toUpperCase());
	    pmText = FastStringToGlyph.FarsiNumbers(amPmStrings[1].toUpperCase());  
    }
    /**
     * Raises the text size by 1 from 5 until the bounds of "H" are at least TargetHeight tall. It
     * returns that size times 1.1 times ClockApp.ResampleScale. Example: size 28 first reaches a
     * 20 px "H" for target 20, and with a scale of 0.5 the result is 28 × 1.1 × 0.5 = 15.4. The
     * measurement uses the paint's current typeface, and the paint is left at the unscaled size,
     * so callers must set the returned value themselves.
     */
    float setFontSize(Paint mP,float TargetHeight){
    	
    	Rect myB=new Rect(0,0,100,100);
    	float cr=4;
    	do{
    		cr+=1;
    		mP.setTextSize(cr);
    		mP.getTextBounds("H", 0, 1, myB);
    	}while(myB.height()<TargetHeight);
    	return cr*1.1f*ClockApp.ResampleScale;
    	
    }
    
	/**
	 * hour_ is 0 to 11, and mili_second is milliseconds into the current minute or -1 for no
	 * second hand. The date strings arrive already formatted. With no saved location name only the
	 * dial surface is drawn. Otherwise clockRender picks between the full background pass and the
	 * second hand pass. The Background pass reads dateTimeConv, so buildClockCanvas must have run
	 * at least once before.
	 */
	public void paintClockCanvas(int hour_ , int min_, int mili_second,
			String time, String dayTime,
			String weekDay, 
			String theDayofMonth, 
			String theMonth, 
			String theWholeYear,
			ClockRender clockRender,
			Canvas MyCanvas,int WW,int HH,boolean force4bit
			){ 
		
		SharedPreferences settings = mApp.getSharedPreferences("OFFICECLOCK",0);		

		// Fills any still-null static bitmap before the first one is used.
		checkBitmaps(force4bit);
		
		// R starts as the full canvas, but later steps reuse it with set() as smaller ring
		// rectangles.
		RectF R=new RectF(0, 0, WW, HH);   

		// An empty "locationname" preference draws only the surface, stretched to WW×HH, and no
		// hands or labels.
		if (settings.getString("locationname", "").length()==0){
			MyCanvas.drawBitmap(clockSurfaceBitmap,
        			new Rect(0, 0,
        					clockSurfaceBitmap.getWidth(), clockSurfaceBitmap.getHeight()),R,
        					null);
			
		}else{   		
		
    		boolean light_theme=mApp.getClockTheme()==0;
    		// Each hand matrix starts from this entry matrix, so hands follow any transform
    		// already on the canvas.
    		Matrix init_mat= MyCanvas.getMatrix();            			
    		Path mArc = new Path();           		    
    		RectF ovalDownSemiCircle = new RectF(WW*0.03f, HH*0.03f, WW*0.97f, HH*0.97f);
    		mArc.addArc(R,0,360*0.25f);
    		Paint mPaint = new Paint();			            		

    		mPaint.setAntiAlias(true);
    		mPaint.setFilterBitmap(true);
    		// The typeface is loaded from assets once and kept in the static field.
    		if (font==null)
    			font=Typeface.createFromAsset(mC.getAssets(),"ASAN.TTF");
    		mPaint.setTypeface(font);
    		
    		int centerX = WW/2;
    		int centerY = HH/2;
    		float ang_hour,ang_min,ang_sec;
    		// Hour angle in degrees, including the minute fraction. At 3:30 it is (3 + 0.5) × 30 =
    		// 105 degrees from the unrotated bitmap.
    		ang_hour=hour_+min_/60.0f;
    		ang_hour=30.0f*ang_hour;
    		// Example: minute 10 at 59000 ms gives 60 + 1000 × 6 / 2000 = 63 degrees. With
    		// mili_second of -1 there is no extra creep.
    		ang_min=min_;
    		// the minute hand starts moving smoothly during the last two seconds of the minute
    		ang_min=6*ang_min+(mili_second>58000?(mili_second-58000)*6f/2000.0f:0);
    		// For 12345 ms this gives 74.07 degrees.
    		ang_sec=6*mili_second/1000.0f;
    		Calendar tt = Calendar.getInstance();		    		
			
			int system_day,system_month,system_year;
			system_day=tt.get(Calendar.DAY_OF_MONTH);
			system_month=tt.get(Calendar.MONTH);
			system_year=tt.get(Calendar.YEAR);
			
    		Date curDate = Calendar.getInstance().getTime();
    		Matrix h_mat = new Matrix();
    		Matrix m_mat = new Matrix();
    		Matrix f_mat = new Matrix();
    		Matrix oldmat;    	
    		
    		if (clockRender==ClockRender.Background){    
    			
    			// moonBorj and moonphase (the lunar day) are refreshed from the app only when the
    			// minute changes. lastMinutes starting at -1 makes the first Background pass pick
    			// them up.
    			if (lastMinutes!=curDate.getMinutes()){
    				moonBorj=mApp.MoonBorj;
    				moonphase=mApp.Qamari_D;
    			}
    			lastMinutes=curDate.getMinutes();
    			int date_the_sun_uses;
    			
    			// Ring calendar type 0 uses the system day of month, 2 uses the Iranian day, and
    			// any other value pins the sun to day 1.
    			if (mApp.getRingCalendarType()==0) //system calendar
    				date_the_sun_uses=system_day;
    			else if (mApp.getRingCalendarType()==2) //iranian calendar
    				date_the_sun_uses=dateTimeConv.getIranianDay();                                 
    			else
    				date_the_sun_uses=1;
    								
    			float ang_new_date=11.612904f*date_the_sun_uses + 0.1f;

    			// per-day angle corrections of the ring hands
    			float[] delta_qamar_helal_correction={0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,-0.1f,-0.5f,-0.8f,-0.7f,-0.6f,
    					-0.6f,-0.7f,-0.7f,-0.7f,-0.2f,-0.5f,-0.4f,-0.4f,-0.3f,-0.3f,-0.3f,0.3f,-0.3f,-0.3f,-0.1f,-0.1f};
    			float[] delta_shams_correction={0f,0.1f,0.2f,0f,0f,0f,0f,0f,0f,0f,0.4f,0f,-0.3f,-0.4f,-0.4f,-0.3f,
    					-0.3f,-0.5f,-0.4f,-0.3f,-0.2f,0f,0f,0f,0f,-0.1f,0f,0.1f,0.1f,0f,-0.1f,-0.15f};

    			float ang_qamari=11.612904f*mApp.Qamari_D + (mApp.Qamari_D>9 //lower part of the earth
    																? (date_the_sun_uses==mApp.Qamari_D?0.9f:0.5f)
    																:0.1f);
    			
    			Bitmap moonbackground;
    			// The day or night sky is chosen by ClockApp.itIsDay.
    			if (ClockApp.itIsDay)
					moonbackground = clockMoonSkyDay;
				else
					moonbackground = clockMoonSky;
				
				int sourceWidth = clockMoonSky.getWidth(); 						
				int sourceHeight = clockMoonSky.getHeight();
				
				Rect src = new Rect(0, 0, sourceWidth, sourceHeight);
				
				// The sky is drawn at its own pixel size, unstretched, with its top-left corner at
				// 29.1% and 27% of the canvas. For a 1000×1000 canvas that corner is (291, 270).
				// The night bitmap's size is used for both variants.
				int offsetX=(int) (WW*0.291);
				int offsetY=(int) (HH*0.27);            			
				
				int destWidth = clockMoonSky.getWidth(); 
	   			int destHeight = clockMoonSky.getHeight();
				int dw= offsetX + destWidth;			
				int dh= offsetY + destHeight;
				
				Rect dest = new Rect(offsetX, offsetY,dw , dh );
				
				MyCanvas.drawBitmap(moonbackground, src, dest, mPaint);

    			// The phase image is re-decoded when moonphase changed or none is loaded. The
    			// array index itself comes from mApp.Qamari_D, e.g. day 15 gives index 13.
    			// Decoding goes through GetScaledBitmap, which builds its own options.
    			if (lastMoonPhase!=moonphase || clockMoonPhase==null){
    				BitmapFactory.Options bo = new BitmapFactory.Options();
    				bo.inDither=true;
    				bo.inScaled=false;
    				bo.inSampleSize=2;                
                    int moon_day=Math.max(0,mApp.Qamari_D-2);
    				    clockMoonPhase = GetScaledBitmap(moonPhases[moon_day]);
    				
    				lastMoonPhase=moonphase;   
    			}
    			
    			// moonBorj must be 0 to 11 here to index the twelve-entry arrays.
    			if (lastMoonBorj!=moonBorj || clockMoonBorj==null){
    				BitmapFactory.Options bo = new BitmapFactory.Options();
    				bo.inDither=true;
    				bo.inScaled=false;
    				bo.inSampleSize=2;                
                                                            
    				    clockMoonBorj = GetScaledBitmap(((light_theme || mApp.getClockTheme()==2)?
    				    		moonBorjs[moonBorj]:moonBorjs_darktheme[moonBorj]));
    				
    				lastMoonBorj=moonBorj;   
    			}
    			
    			// Places the phase image on a semicircle above the centre. Day 1 gives π (left),
    			// day 15 about π/2 (top) and day 30 gives 0 (right). The radius is WW/10.5, e.g.
    			// 100 px for WW = 1050, and the centre is raised by HH/18. The y term is
    			// subtracted, so positive sine moves the image up.
    			float ang= (float) (Math.PI-Math.PI*(((mApp.Qamari_D-1)/29f)));
    			
    			int t_mr=(int) (WW/10.5);
    			
    			int cx=(int) (WW/2+Math.cos(ang)*t_mr);
    			int cy=(int) (-HH/18+HH/2-Math.sin(ang)*t_mr);

    			// The phase image is scaled into a WW/8 × HH/8 box centred on that point.
    			int moon_w=WW/8;
    			int moon_h=HH/8;    			

    			sourceWidth = clockMoonPhase.getWidth(); 						
    			sourceHeight = clockMoonPhase.getHeight();
				
				src = new Rect(0, 0, sourceWidth, sourceHeight);
				
				dest = new Rect(cx-moon_w/2, cy-moon_h/2,cx+moon_w/2, cy+moon_h/2);
				
				MyCanvas.drawBitmap(clockMoonPhase, src, dest, mPaint);
				
    			mPaint.setTextSize(setFontSize(mPaint,30)); 
    			mPaint.setTextAlign(Paint.Align.CENTER);                
    			mPaint.setColor(Color.BLACK);
    			String message = farsiOrEnglishNumbers(String.format("%d",moonphase));
    			
		        Rect bounds = new Rect();
		        mPaint.getTextBounds(message, 0, message.length() - 1, bounds);		                
		                
		        // The surface is painted after the sky and phase images, so it covers them except
		        // where its own pixels are transparent.
		        MyCanvas.drawBitmap(clockSurfaceBitmap,
	        			new Rect(0, 0,
	        					clockSurfaceBitmap.getWidth(), clockSurfaceBitmap.getHeight()),R,null);
				
    			// oldmat is restored after each rotated bitmap so the next drawing starts from an
    			// unrotated canvas.
    			oldmat= MyCanvas.getMatrix();
    			R.set(WW*0.096f, HH*0.096f, WW*0.904f, HH*0.904f);          
    			
    			mPaint.setTextSize(setFontSize(mPaint,21));
    			mPaint.setTextAlign(Paint.Align.RIGHT);
    			mPaint.setColor(mApp.getClockTheme()==2?0xAA000000:(mApp.getClockTheme()==0?0xFF064F86:0xFFFFFFAA));
    			
    			// Minute labels 5 to 60 sit on a 90-degree arc centred on their dial position.
    			// Minute 5 uses start -105 and sweep 90, so it is centred at -60, which is 30
    			// degrees clockwise from the top. Labels 20 to 40 use a reversed arc instead:
    			// minute 30 starts at 135 with sweep -90 and is centred at 90, the bottom. They
    			// are nudged down by text height / 1.6, e.g. 10 px for 16 px tall text.
    			for (int i = 5; i <= 60; i+=5) {    		            	
	                	String st;
	                	st = String.format("%d",i);
	                	
	                	st=farsiOrEnglishNumbers(st);
                        mArc.reset();
                        int y_adj=0;
                        mPaint.setTextAlign(Paint.Align.CENTER); 
                        if (i>15 && i < 45){                        	
                        	mArc.addArc(R,-45+i*6,-90);
                        	 Rect textBounds = new Rect();
                             mPaint.getTextBounds(st, 0, st.length(), textBounds);
                             y_adj=(int) (textBounds.height()/1.6);
                        }else{
                        	mArc.addArc(R,-135+i*6,90);
                        }
                        MyCanvas.drawTextOnPath(st , mArc, 0, y_adj, mPaint);
                    }
    			
    			// The day-of-month ring uses a 4.5% inset.
    			R.set(WW*0.045f, HH*0.045f, WW*0.955f, HH*0.955f);          
    			    			             
    			mPaint.setColor(mApp.getClockTheme()==2?Color.BLACK:(mApp.getClockTheme()==0?0xFF064F86:Color.WHITE));

    			
    			// Each day i is centred at i × 11.612904 degrees clockwise from the top, plus
    			// day_difference for shifted labels. Day 10 sits at about 116 degrees.
    			for (int i=1;i<=31; i++) {   
    				
	                	String st;	                	
	                	float day_difference=0;
	                	
	                	mPaint.setStyle(Paint.Style.FILL); // Set the paint style (outline/solid)
	                	mPaint.setStrokeWidth(1);
	                	
	                	mPaint.setTextSize(setFontSize(mPaint,20));
	                	mPaint.setTextAlign(Paint.Align.CENTER);                    	
	                	st = String.format("%d",i);
	                	
	                	// month names replace the day numbers next to the sun and moon markers
	                	if (!mApp.isGooglePlayMarket()){
	                	// Sun and crescent on the same day: days Q-1 and Q+1 are blanked. The
	                	// lunar month name goes at Q+1.5 and the Iranian month name at Q-1.5,
	                	// flanking the shared marker.
	                	if (mApp.Qamari_D == date_the_sun_uses){                		                		
	                		
	                		if (i == (mApp.Qamari_D + 1 )||i==(date_the_sun_uses - 1))
	                			st = "";
	                		if (i == (mApp.Qamari_D + 2))
	                			{day_difference=-0.5f;st =  ClockApp.lblsMNT_QAMARI[mApp.Qamari_M - 1];}
	                		if (i ==(date_the_sun_uses - 2))
	                			{day_difference=0.5f;st = 	ClockApp.lblsMNT_SHAMSI[dateTimeConv.getIranianMonth()-1];}                			
	                		
	                	}else if ((mApp.Qamari_D - date_the_sun_uses == 1 ) || (mApp.Qamari_D - date_the_sun_uses == 2 ) ){
		                		if (i == (mApp.Qamari_D + 1 )||i==(date_the_sun_uses - 1))
		                			st = "";
		                		if (i == (mApp.Qamari_D + 2))
		                			{st =  ClockApp.lblsMNT_QAMARI[mApp.Qamari_M - 1];day_difference=-0.5f;}
		                		if (i ==(date_the_sun_uses - 2))
		                			{st = 	ClockApp.lblsMNT_SHAMSI[dateTimeConv.getIranianMonth()-1];day_difference=0.5f;}                			
                		}else if ((mApp.Qamari_D - date_the_sun_uses == -1 ) || (mApp.Qamari_D - date_the_sun_uses == -2 ) ){
	                		if (i == (mApp.Qamari_D - 1 )||i==(date_the_sun_uses + 1))
	                			st = "";
	                		if (i == (mApp.Qamari_D - 2))
	                			{day_difference=0.5f;st =  ClockApp.lblsMNT_QAMARI[mApp.Qamari_M - 1];}
	                		if (i ==(date_the_sun_uses + 2))
	                			{day_difference=-0.5f;st = 	ClockApp.lblsMNT_SHAMSI[dateTimeConv.getIranianMonth()-1];}                			
	                		
                	}else if (!(date_the_sun_uses>=lower_days_start && date_the_sun_uses<=lower_days_end) && ((i+2)%31) == (date_the_sun_uses)){
	                		day_difference=0.5f;
	                		st = 	ClockApp.lblsMNT_SHAMSI[dateTimeConv.getIranianMonth()-1];
                	}else if ((date_the_sun_uses>=lower_days_start && date_the_sun_uses<=lower_days_end) && ((i-2)%31) == (date_the_sun_uses)){
	                		day_difference=-0.5f;
	                		st = 	ClockApp.lblsMNT_SHAMSI[dateTimeConv.getIranianMonth()-1];
                	}else if ((!(date_the_sun_uses>=lower_days_start && date_the_sun_uses<=lower_days_end) && ((i+1)%31) == (date_the_sun_uses))
                			|| ((date_the_sun_uses>=lower_days_start && date_the_sun_uses<=lower_days_end) && ((i-1)%31) == (date_the_sun_uses))){
                			st="";
                	}else if (!(mApp.Qamari_D>=lower_days_start && mApp.Qamari_D<=lower_days_end) && ((i+2)%31) == mApp.Qamari_D){
                			day_difference=0.5f;
                			st =  ClockApp.lblsMNT_QAMARI[mApp.Qamari_M - 1];
                	}else if ((mApp.Qamari_D>=lower_days_start && mApp.Qamari_D<=lower_days_end) && ((i-2)%31) == mApp.Qamari_D){
                			day_difference=-0.5f;
                			st =  ClockApp.lblsMNT_QAMARI[mApp.Qamari_M - 1];
                	}else if ((!(mApp.Qamari_D>=lower_days_start && mApp.Qamari_D<=lower_days_end) && ((i+1)%31) == mApp.Qamari_D)
                			|| ((mApp.Qamari_D>=lower_days_start && mApp.Qamari_D<=lower_days_end) && ((i-1)%31) == mApp.Qamari_D)){
                			st="";
                	}
	                	}		                    					                    					
                        mArc.reset();   
                        // Only non-numeric labels follow these arcs. Plain day numbers are placed
                        // by angle further down.
                        if (i >=lower_days_start && i<=lower_days_end)
                        	mArc.addArc(ovalDownSemiCircle,-45+(i+day_difference)*11.612904f,-90);
                        else
                        	mArc.addArc(R,-135+(i+day_difference)*11.612904f,90);    
                        
                        // The comparison uses the unconverted digits, so the FarsiNumbers
                        // conversion has to come after it. A plain number is drawn upright at
                        // radius 0.925 × WW/2 and lowered by a fifth of the text size.
                        if (st.equals(String.format("%d",i))){
                        	mPaint.setColor(mApp.getClockTheme()==2?0xFF663300:(mApp.getClockTheme()==0?0xFF064F86:Color.WHITE));
                            st = farsiOrEnglishNumbers(st);
		                    
		                    // In radians, measured from the 3 o'clock direction, so day 31 gives
		                    // about -π/2 + 2π, close to the top.
		                    float ang_day= (float) (Math.PI*(-0.5+i*11.612904f/180f));
		                    float r=0.925f*WW/2.0f;
		                    
		                    MyCanvas.drawText(st,
		                    		WW/2.0f+(float) (r*Math.cos(ang_day)),
		                    		HH/2.0f+mPaint.getTextSize()/5+(float) (r*Math.sin(ang_day))		                    		
		                    		, mPaint);
                        }else{
                        	// Month names and blanked cells take a separate colour and are drawn
                        	// along the arc. An empty string draws nothing.
                        	mPaint.setColor(mApp.getClockTheme()==2?0xFF883300:(mApp.getClockTheme()==0?0xFF6E6E81:Color.WHITE));
                            st = ArabizeText((farsiOrEnglishNumbers(st)),true);

	                    	mPaint.setTextSize(setFontSize(mPaint,20));
                            MyCanvas.drawTextOnPath(st, mArc, 0, 0, mPaint);	 
                        }
                }
    			
    			// Thirty ticks follow the moon semicircle from day 1 on the left to day 30 on the
    			// right. The radial y span is scaled by 0.94. Day 1, multiples of 5 and the
    			// current lunar day are 6 px longer, and the current day is red and thicker.
    			if (DrawQamariTicksAroundSemiCircle){
    			for (int i=1;i<=30; i++) {            			                        			       				
    				boolean bold=mApp.Qamari_D==i;                    				
    				float ang_tick= (float) (Math.PI-Math.PI*(((i-1)/29.0)));
    				int myArcR2=(int) (WW/8.5+WW/14.5);            						                    				
    				int myArcR3 = (int) (myArcR2+12*ClockApp.ResampleScale)+((i!=1 && (i%5!=0))?(bold?6:0):6);
    				float tx1=(float) (WW/2+Math.cos(ang_tick)*myArcR2);
	                float ty1=3+(float) (-HH/18+HH/2-Math.sin(ang_tick)*0.94*myArcR2);
	                float tx2=(float) (WW/2+Math.cos(ang_tick)*myArcR3);
	                float ty2=3+(float) (-HH/18+HH/2-Math.sin(ang_tick)*0.94*myArcR3);
    				mPaint.setColor(bold?Color.RED :(mApp.getClockTheme()==2?Color.BLACK:(mApp.getClockTheme()==0?Color.BLACK:Color.LTGRAY)));
    				
    				mPaint.setStrokeWidth((bold?6:4)*ClockApp.ResampleScale);
    				MyCanvas.drawLine(tx1, ty1,tx2,ty2, mPaint);
        		}
    			}
				
                // The pre-translation moves the bitmap so its pin point (half the width, offset ×
                // height) lies at the origin. After rotation about that point it is moved to the
                // canvas centre. A 40×254 bitmap pivots at about (20, 231).
                h_mat.set(init_mat);
                h_mat.preTranslate(-(hourHandBitmapTrans.getWidth()/2), -hourHandTransPinOffset*hourHandBitmapTrans.getHeight());
                h_mat.postRotate(ang_hour);
                h_mat.postTranslate(centerX, centerY);   
                
                MyCanvas.setMatrix(h_mat);				                				
				
                if (hour_>=999 && (hour_<4 || hour_>7))
	            	MyCanvas.drawBitmap(hourHandBitmap,
		            			new Rect(0, 0,
		    	    					hourHandBitmap.getWidth(), hourHandBitmap.getHeight()
		    	    					),			            					
		            					new Rect(0, 0,
		            							hourHandBitmap.getWidth(), hourHandBitmap.getHeight()), mPaint);
                else
					MyCanvas.drawBitmap(hourHandBitmapTrans,
	            			new Rect(0, 0,
	    	    					hourHandBitmapTrans.getWidth(), hourHandBitmapTrans.getHeight()
	    	    					),			            					
	            					new Rect(0, 0,
	            							hourHandBitmapTrans.getWidth(), hourHandBitmapTrans.getHeight()), mPaint);
				
				MyCanvas.setMatrix(oldmat);
				oldmat= MyCanvas.getMatrix();				
				m_mat.set(init_mat);
				m_mat.preTranslate(-(minuteHandBitmapTrans.getWidth()/2), -minuteHandTransPinOffset*minuteHandBitmapTrans.getHeight());
	    		m_mat.postRotate(ang_min);
	    		m_mat.postTranslate(centerX, centerY);	    		
	    		
	    		MyCanvas.setMatrix(m_mat);
	    					    		
	    		if (min_>=999 && (min_<20 || min_>40))
		            	MyCanvas.drawBitmap(minuteHandBitmap,
			            			new Rect(0, 0,
			    	    					minuteHandBitmap.getWidth(), minuteHandBitmap.getHeight()
			    	    					),			            					
			            					new Rect(0, 0,
			            							minuteHandBitmap.getWidth(), minuteHandBitmap.getHeight()), mPaint);
	    		else
	            MyCanvas.drawBitmap(minuteHandBitmapTrans,
	            			new Rect(0, 0,
	    	    					minuteHandBitmapTrans.getWidth(), minuteHandBitmapTrans.getHeight()
	    	    					),			            					
	            					new Rect(0, 0,
	            							minuteHandBitmapTrans.getWidth(), minuteHandBitmapTrans.getHeight()), mPaint);
	    		
	    		MyCanvas.setMatrix(oldmat);	    	
	    		
	    		// The sun marker uses the ring calendar day, except on the Google Play build,
	    		// which always uses the system day. The day indexes the 32-entry correction array.
	    		int shamsi_date = date_the_sun_uses;	
	    		if (mApp.isGooglePlayMarket())
	    			shamsi_date=system_day;

    			// Example: day 10 with no correction gives 0.1 + 116.129 = 116.23 degrees.
    			float ang_so=0.1f + 11.612904f*shamsi_date + delta_shams_correction[shamsi_date];
                                
                h_mat.set(init_mat); 
	    		// The pivot's y distance is scaled by ClockApp.MainBitmapLoadedWidth rather than
	    		// the sun bitmap's height. With a width of 800 the marker sits 408.8 px from the
	    		// centre.
	    		h_mat.preTranslate(-(shamsiDaySunBitmap.getWidth()/2), -shamsiDaySunBitmapPinOffset*ClockApp.MainBitmapLoadedWidth);
	    		h_mat.postRotate(ang_so);
	    		h_mat.postTranslate(centerX, centerY);
	    			
	    		MyCanvas.setMatrix(h_mat);
					
				MyCanvas.drawBitmap(
	            			shamsiDaySunBitmap,
	            			new Rect(0, 0,
	    	    					shamsiDaySunBitmap.getWidth(), shamsiDaySunBitmap.getHeight()),			            					
	            					new Rect(0, 0,
	            							shamsiDaySunBitmap.getWidth(), shamsiDaySunBitmap.getHeight()), mPaint);
	    			
	    		MyCanvas.setMatrix(oldmat);	    	
	    		
	    		// Example: Qamari_D 12 on the same day as the sun gives 0.9 + 139.355 - 0.5 =
	    		// 139.75 degrees.
	    		float ang_qamari_today=(mApp.Qamari_D>9?(date_the_sun_uses==mApp.Qamari_D?0.9f:0.5f):0.1f)
	    				+ 11.612904f*mApp.Qamari_D + delta_qamar_helal_correction[mApp.Qamari_D];
	    		
    			h_mat.set(init_mat); 
	    		// When sun and crescent share a day, the crescent is pushed out by a further
	    		// MainBitmapLoadedWidth/210 and drawn at 80% size, shrunk toward its top-left
	    		// corner.
	    		h_mat.preTranslate(-(qamariDayHelalBitmap.getWidth()/2), ClockApp.MainBitmapLoadedWidth*(-mahakMoonHandPinOffset) - 
	    				(date_the_sun_uses==mApp.Qamari_D?ClockApp.MainBitmapLoadedWidth/210.0f:0));
	    		h_mat.postRotate(ang_qamari_today);
	    		h_mat.postTranslate(centerX, centerY);
	    			
	        	MyCanvas.setMatrix(h_mat);
					
				MyCanvas.drawBitmap(qamariDayHelalBitmap,
    	            			new Rect(0, 0,
    	    	    					qamariDayHelalBitmap.getWidth(), qamariDayHelalBitmap.getHeight()),			            					
    	            					new Rect(0, 0,
    	            							(int) ((date_the_sun_uses==mApp.Qamari_D?0.8f:1.0f)*qamariDayHelalBitmap.getWidth()), (int) ((date_the_sun_uses==mApp.Qamari_D?0.8f:1.0f)*qamariDayHelalBitmap.getHeight())), mPaint
    	            							);
					
				MyCanvas.setMatrix(oldmat);	    	
        		    		
	    		// The moonBorj image is drawn at (56% WW, HH/2.09) with a side of WW/24, and its
	    		// label at 60% WW. The shadow set here stays on the paint for the text drawn
	    		// afterwards.
	    		if (mApp.getMoonBorjDisplay()!=0){
	    			mPaint.setColor(mApp.getClockTheme()==2?Color.BLACK:(mApp.getClockTheme()==0?0xFF222299:0xFFFFFF99));    				
					mPaint.setTextSize(setFontSize(mPaint,20));
					mPaint.setTextAlign(Paint.Align.LEFT);  		
					
					int sourceWidth2 = clockMoonBorj.getWidth(); 						
					int sourceHeight2 = clockMoonBorj.getHeight();
					
					Rect src2 = new Rect(0, 0, sourceWidth2, sourceHeight2);
					
					int offsetX2=(int) (WW*0.56+moon_w/3);
					int offsetY2=(int) (HH*2.0/4.18+moon_w/3);            		
					
					Rect dest2 = new Rect((int) (WW*0.56), (int) (HH*2.0/4.18),
		    						offsetX2 , offsetY2 );
					
					MyCanvas.drawBitmap(clockMoonBorj, src2, dest2, mPaint);    
					mPaint.setShadowLayer(2f, 2f, 2f, mApp.getClockTheme()==2?Color.WHITE:(mApp.getClockTheme()!=0?Color.BLACK:Color.WHITE));
					MyCanvas.drawText(ArabizeText(ClockApp.lblsBorooj[moonBorj],false), (int) (WW*0.6), (int) (HH*2.0/3.97) , mPaint);
	    		}
	    		
	    		mPaint.setColor(Color.WHITE);
	    			
    			mPaint.setTextAlign(Paint.Align.CENTER); 
    			mPaint.setTextAlign(Paint.Align.CENTER);	
    			mPaint.setColor(Color.WHITE);
    			
    			String dateST="0";
    			mPaint.setTextSize(setFontSize(mPaint,24));
    			
    			// Each of the three slots carries a content code from getDisplayContent. Code 4
    			// shows the temperature in C or F from ClockApp.WeatherTask. Slot 2, and slots 0
    			// and 1 on themes other than 0 and 2, get white text with a black shadow; the rest
    			// get dark blue text with a white shadow.
    			for (int i=0;i<=2;i++){
    				if (mApp.getDisplayContent(i)==4){
						int Y=(int) (HH*2.9/4.72);
    					if (i==1) Y=(int) (HH*2.9/4.3);
    					if (i==2) Y=(int) (HH*2.94/4.015);
    					if ((!lightTheme() && !goldTheme() && i==0) || (!lightTheme() && !goldTheme() && i==1) || i==2){
    						mPaint.setColor(Color.WHITE);
    						mPaint.setShadowLayer(2f, 2f, 2f, Color.BLACK);
    					}else{
    						mPaint.setColor(0xFF000033);
    						mPaint.setShadowLayer(2f, 2f, 2f, Color.WHITE);
    					}
    					MyCanvas.drawText(
    							farsiOrEnglishNumbers(
    					(mApp.getTempUnit()==0?ClockApp.WeatherTask.temp_C:
    					ClockApp.WeatherTask.temp_F)), WW/2+5, Y, mPaint);
    					
    				}
    			}
    			// month name
    			if (mApp.getDisplayContent(TheMainActivity.calendar_display_slot)==0)
    				dateST=String.format("%s",ClockApp.lblsMNT_MILADI[system_month]);
    			else if (mApp.getDisplayContent(TheMainActivity.calendar_display_slot)==1){
    				// With Qamari_Y at 0, dateST keeps its "0" default.
    				if (mApp.Qamari_Y!=0)
    					dateST=String.format("%s",ClockApp.lblsMNT_QAMARI[mApp.Qamari_M-1]);
    			}else if (mApp.getDisplayContent(TheMainActivity.calendar_display_slot)==2)    				
    				dateST=String.format("%s",ClockApp.lblsMNT_SHAMSI[dateTimeConv.getIranianMonth()-1]);
    			
    			if (light_theme  || mApp.getClockTheme()==2)
    				mPaint.setColor(0xFF000033);
    			else
    				mPaint.setColor(0xFFFFFFAA);
    			
    			float x_month=WW*0.615f;
    			if (ClockApp.MainBitmapLoadedWidth<800) x_month--;
    			float y_month=HH*0.619f;    			
    			
    			// The shadow is kept only while the hour is 3 to 5 or the minute is 15 to 26, the
    			// range where the hands point toward the box region right of centre. It is cleared
    			// at all other times.
    			if (!((hour_>=3) && (hour_<=5))
					
					&& !((min_>=15) && (min_<=26)))					
					mPaint.clearShadowLayer();				
    			
    			mPaint.setTextAlign(Paint.Align.LEFT);
    			float old_size=mPaint.getTextSize();
    			float try_size=old_size;
    			
    			// shrink the text until it fits the month box
    			while ((try_size>10) && (mPaint.measureText(dateST)>0.087*WW)){
    				try_size*=0.98f;
    				mPaint.setTextSize(try_size);    				
    			}
    			mPaint.setTextSize(try_size);
    			
    			// The month box starts at 61.5% WW and 57.8% HH. getTextCenterToDraw returns a
    			// left-aligned start point, matching the LEFT alignment set above.
    			RectF r = new RectF(WW*0.615f, HH*0.578f, WW*0.615f+0.087f*WW, HH*0.578f+(HH*0.0575f));
    			PointF p=getTextCenterToDraw(dateST,r,mPaint);    			
    			
    			MyCanvas.drawText(dateST, p.x, p.y, mPaint);				                				
    			
    			mPaint.setTextSize(old_size);
				// day of month  
    			if (mApp.getDisplayContent(TheMainActivity.calendar_display_slot)==0)
    				dateST=String.format(ClockApp.enLocale,"%02d",system_day);
    			else if (mApp.getDisplayContent(TheMainActivity.calendar_display_slot)==1){
    				if (mApp.Qamari_Y!=0)
    					dateST=String.format("%s",mApp.Qamari_D);
    			}else if (mApp.getDisplayContent(TheMainActivity.calendar_display_slot)==2)    				
    				dateST=String.format("%s",theDayofMonth);
    			
    			float x_day_of_month=WW*0.714f;
    			if (ClockApp.MainBitmapLoadedWidth<800) x_day_of_month--;
    			y_month=HH*0.619f;
    			
    			// The day box reuses the month box's top and bottom, 5.9% of WW wide, starting at
    			// 71% WW.
    			r.set(WW*0.71f, r.top, WW*0.71f+0.059f*WW, r.bottom);
    			p=getTextCenterToDraw(dateST,r,mPaint);
    			MyCanvas.drawText(dateST, p.x, p.y, mPaint);
    			
    			mPaint.setTextAlign(Paint.Align.CENTER); 
    			mPaint.setTextSize(setFontSize(mPaint,23));
    			
    			for (int i=0;i<=2;i++){
    			// Codes 0 to 3 show the Gregorian date (month made 1-based), the lunar date, the
    			// Iranian date from the passed strings, or the weekday name.
    			if (mApp.getDisplayContent(i)<=3){            		            				
            		if (mApp.getDisplayContent(i)==0)
        				dateST=String.format("%d/%02d/%02d",system_year,system_month+1,system_day);
        			else if (mApp.getDisplayContent(i)==1){
        				if (mApp.Qamari_Y!=0)
        					dateST=String.format("%d/%02d/%02d",mApp.Qamari_Y,mApp.Qamari_M,mApp.Qamari_D);
        			}else if (mApp.getDisplayContent(i)==2)    				
        				dateST=String.format("%s/%s/%s",theWholeYear,theMonth,theDayofMonth);
        			else if (mApp.getDisplayContent(i)==3)
        				dateST=ArabizeText(weekDay,false);
            		        		    		
					if ((!lightTheme() && !goldTheme() && i==0) || (!lightTheme() && !goldTheme() && i==1) || i==2){
						mPaint.setColor(Color.WHITE);
						mPaint.setShadowLayer(2f, 2f, 2f, Color.BLACK);
					}
					else{
						mPaint.setColor(0xFF000033);    				
						mPaint.setShadowLayer(2f, 2f, 2f, Color.WHITE);
					}
					int Y=(int) (HH*0.619f);    			
	    			if (i==1) Y=(int) (HH*2.9/4.35);
	    			if ( i==2) Y=(int) (HH*2.94/4.015);
	    			MyCanvas.drawText(farsiOrEnglishNumbers(dateST), WW/2+3, Y , mPaint);
            	}
    			}
    			
    			// Code 5 shows the first prayer label and time as one centred pair. Example: label
    			// 80 px, time 60 px, space 10 px, centre 500 gives mmw = 70. For non-zero
    			// languages the label spans 495–575 and the time 425–485. For language 0 the label
    			// spans 425–505 and the time 515–575.
    			for (int i=0;i<=2;i++){
    				if (mApp.getDisplayContent(i)==5){
    					mPaint.setTextSize(setFontSize(mPaint,28));
    					
    					int Y=(int) (HH*2.9/4.72);
    					if (i==1){Y=(int) (HH*2.9/4.33);    						
    						mPaint.setTextSize(setFontSize(mPaint,23));
    					}    					
    					if (i==2){Y=(int) (HH*2.94/4.015); 
    						mPaint.setTextSize(setFontSize(mPaint,23));
    					}
    					if ((!lightTheme() && !goldTheme() && i==0) || (!lightTheme() && !goldTheme() && i==1) || i==2){    						
	                		mPaint.setColor(0xFFF9910A);
	                		mPaint.setShadowLayer(2f, 2f, 2f, Color.BLACK);
	                	}else{
	                		mPaint.setColor(0xFFCC0000);
	                		mPaint.setShadowLayer(2f, 2f, 2f, Color.WHITE);
	                	}
	                    float namaz_text_len1= mPaint.measureText(ClockApp.firstPrayerLabel);
	                    float space_len= mPaint.measureText(" ");
	                    float namaz_town_len=mPaint.measureText(farsiOrEnglishNumbers(ClockApp.firstPrayerTime));
	                    // Widths are measured before alignment switches to RIGHT, and every x
	                    // below is a right edge.
	                    mPaint.setTextAlign(Paint.Align.RIGHT);		            		
	                    
	                    int center_w= WW/2;
	                    int mmw=(int) ((namaz_text_len1+namaz_town_len)/2d);
			                    	
			                    if (mApp.getInterfaceLanguage(0)!=0){
			                    	MyCanvas.drawText(
					                    		ArabizeText(ClockApp.firstPrayerLabel,false)
			                    		,
			                    		center_w+mmw+space_len/2,
					                    		Y , mPaint);

			                        MyCanvas.drawText(farsiOrEnglishNumbers(ClockApp.firstPrayerTime)
			                                ,center_w-mmw+namaz_town_len-space_len/2,
			                                Y , mPaint);
			                    }else{
				                    MyCanvas.drawText(ClockApp.firstPrayerLabel
				                    		,
				                    		center_w+mmw-namaz_town_len-space_len/2,
				                    		Y , mPaint);

				                    MyCanvas.drawText(farsiOrEnglishNumbers(ClockApp.firstPrayerTime)
				                            ,center_w+mmw+space_len/2,
				                            Y , mPaint);
			                    }
	            		
	            		mPaint.setTextAlign(Paint.Align.CENTER);	
    				}
    			}
    			
    		}
    		// Drawn as a separate pass so the second hand can be painted over an already-rendered
    		// background. It is skipped when seconds were not requested (-1).
    		if (clockRender.equals(ClockRender.SecondsHand)){
    		if (mili_second!=-1){
	    		oldmat= MyCanvas.getMatrix();
				
				f_mat.set(init_mat);	    		
		    	
				f_mat.preTranslate(-(secondHandBitmap.getWidth()/2), -secondHandPinOffset*secondHandBitmap.getHeight());		    	
				f_mat.postRotate(ang_sec);
				f_mat.postTranslate(centerX, centerY);			    
				MyCanvas.setMatrix(f_mat);
			    
				MyCanvas.drawBitmap(secondHandBitmap,
		    			new Rect(0, 0,
						secondHandBitmap.getWidth(), secondHandBitmap.getHeight()			        					),			            					
		    			new Rect(0, 0,
								secondHandBitmap.getWidth(), secondHandBitmap.getHeight()), mPaint);
			
				MyCanvas.setMatrix(oldmat);	    	
    		}
		}
    	}
	}
    /**
     * Returns the left x and baseline y that centre LEFT-aligned text in the box. The baseline
     * drops by 35% of the text height for language 0 or a Gregorian calendar slot, otherwise by
     * 20%. Example: box centre (650, 607) with 60×20 text gives (620, 614).
     */
    public PointF getTextCenterToDraw(String text,RectF bound,Paint mPaint){
		Rect textBounds = new Rect();
		
		mPaint.getTextBounds(text, 0, text.length(), textBounds);
		
		float ycenter=bound.centerY();
		float xcenter=bound.centerX();
		
		ycenter += (mApp.getInterfaceLanguage(0)==0 || mApp.getDisplayContent(TheMainActivity.calendar_display_slot)==0)?(textBounds.height()*0.35f):(textBounds.height()*0.2f);
		xcenter -= textBounds.width()*0.5f;
		
		return new PointF(xcenter, ycenter);
    }
    private static boolean is24HourFormat(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
    }
    /**
     * Interface language 0 and OS4_CAN_DRAW_ON_PATH return the text unchanged. The two
     * CANT_DRAW_ON_PATH modes convert with Convert2S, unreversed or reversed. The Sony mode
     * converts reversed only for text drawn on a path. Any other mode returns the text unchanged.
     */
    private String ArabizeText(String txt, boolean on_path){
    	if (mApp.getInterfaceLanguage(0)==0 || (mApp.arabic_mode==ClockApp.ArabicWriterMode.OS4_CAN_DRAW_ON_PATH))
    		return txt;
    	
    	if (mApp.arabic_mode==ClockApp.ArabicWriterMode.OS4_CANT_DRAW_ON_PATH)
    		txt= FastStringToGlyph.Convert2S(txt,false);
    	else if (mApp.arabic_mode==ClockApp.ArabicWriterMode.OS4_CANT_DRAW_ON_PATH_REVERSE)
    		txt= FastStringToGlyph.Convert2S(txt,true);
    	else if (mApp.arabic_mode==ClockApp.ArabicWriterMode.OS4_SONY_CANT_DRAW_ON_PATH_REVERSE && on_path)
    		txt= FastStringToGlyph.Convert2S(txt,true); 
    	
    	return txt;
    }
    
    /**
     * Hand bitmaps are chosen by theme: 2 uses the theme 3 images, 0 the "trans" images, and
     * anything else the theme 2 images. For the surface, theme 0 uses the default body, 1 the
     * theme 2 body and 2 the gold body. A "GALAXY_Tab" model, force4bit or a decode exception
     * switches to the default body instead.
     */
    private void checkBitmaps(boolean force4bit){
    	if (hourHandBitmapTrans==null)
			hourHandBitmapTrans=GetScaledBitmap((mApp.getClockTheme()==2)?R.drawable.clock_0016_hour_hand_theme_3
					:(((mApp.getClockTheme()==0))?R.drawable.clock_0006_hour_hand_trans
							:R.drawable.clock_0011_hour_hand_theme_2));
			
    		if (minuteHandBitmapTrans==null)
			minuteHandBitmapTrans=GetScaledBitmap((mApp.getClockTheme()==2)?R.drawable.clock_0015_minute_hand_theme_3
					:(((mApp.getClockTheme()==0))?R.drawable.clock_0004_minute_hand_trans
							:R.drawable.clock_0010_minute_hand_theme_2));
    		if (clockSurfaceBitmap==null){

    			BitmapFactory.Options bo = new BitmapFactory.Options();
    			bo.inPreferredConfig= Bitmap.Config.ARGB_8888;
        		bo.inScaled=false;
    			boolean problem_at_creating_bitmap=false;

                try{
                    if (Build.MODEL.equals("GALAXY_Tab"))
                        problem_at_creating_bitmap=true;
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }

    			if (force4bit)
    			    problem_at_creating_bitmap=true;

    			if (!problem_at_creating_bitmap){

                    try {
                        if (mApp.getClockTheme()==0){
                            if (mApp.getInterfaceLanguage(0)==0)
                                clockSurfaceBitmap = GetScaledBitmap(R.drawable.clock_0000_clock_body);
                            else
                                clockSurfaceBitmap = GetScaledBitmap(R.drawable.clock_0000_clock_body);
                        }
                        if (mApp.getClockTheme()==1)
                        clockSurfaceBitmap = GetScaledBitmap(R.drawable.clock_0009_clock_body_theme_2);
                        if (mApp.getClockTheme()==2)
                        clockSurfaceBitmap = GetScaledBitmap(R.drawable.clock_0014_clock_body_theme_3_gold);
                    } catch (Exception ex) {
                        problem_at_creating_bitmap=true;
                        ex.printStackTrace();
                    }
                }
                if (problem_at_creating_bitmap) {
                    bo.inPreferredConfig = Bitmap.Config.ARGB_4444;

                    try {

                        if (mApp.getInterfaceLanguage(0) == 0)
                            clockSurfaceBitmap = GetScaledBitmap(R.drawable.clock_0000_clock_body);
                        else
                            clockSurfaceBitmap = GetScaledBitmap(R.drawable.clock_0000_clock_body);
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
    		}
    		
    		BitmapFactory.Options bo = new BitmapFactory.Options();
			bo.inPreferredConfig= Bitmap.Config.ARGB_8888;
    		bo.inScaled=false;
    		
    		// These six bitmaps load as a group keyed on clockMoonSky alone, so they are expected
    		// to be null or set together.
    		if (clockMoonSky==null){    			
    			clockMoonSky = GetScaledBitmap(R.drawable.clock_0003_clock_moon_back);
    			clockMoonSkyDay = GetScaledBitmap(R.drawable.clock_0008_clock_moon_back_day);
    			secondHandBitmap = GetScaledBitmap(R.drawable.clock_0001_second_hand);
    			shamsiDaySunBitmap = GetScaledBitmap(R.drawable.clock_0002_mahak_hand); 
    			qamariDayHelalBitmap = GetScaledBitmap(R.drawable.clock_0012_mahak_moon_hand);
    			alarmBellBitmap = GetScaledBitmap(R.drawable.clock_0013_alarm_bell);		
        	}
    		
    }
    
    /**
     * Decodes without density scaling, using ClockApp.mainBitmapBitdepth. A ResampleScale of 0.25
     * or less decodes at a quarter of each dimension, 0.5 or less at half, and anything larger at
     * full size. For example, 0.4 turns a 1024 px side into 512.
     */
    public Bitmap GetScaledBitmap(int Res_id){
		  	BitmapFactory.Options bo = new BitmapFactory.Options();
            bo.inPreferredConfig = ClockApp.mainBitmapBitdepth;
            bo.inScaled = false;                        
            bo.inPurgeable = true;
            
            if (ClockApp.ResampleScale <= 0.25)
            	bo.inSampleSize=4;
            else if (ClockApp.ResampleScale <= 0.5)
            	bo.inSampleSize=2;            
            return BitmapFactory.decodeResource(mApp.getResources(), Res_id,bo);
    }

    /**
     * Theme code 0. The companion below checks code 2, and any other code counts as neither.
     */
    private boolean lightTheme(){
    	return mApp.getClockTheme()==0;
    }
    private boolean goldTheme(){
    	return mApp.getClockTheme()==2;
    }    
	
}
