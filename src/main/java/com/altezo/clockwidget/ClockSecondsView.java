/*
 * Custom view that draws only the rotating seconds hand, meant to sit over a separately drawn
 * clock face. A ClockPaintingRoutines instance must be supplied through setCPR before the first
 * draw, because prepare loads the hand bitmap from it lazily and onDraw uses that bitmap without a
 * check. Each draw builds a fresh matrix from the current time and restores the canvas's previous
 * matrix afterwards.
 */
package com.altezo.clockwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.altezo.hengaamlibrary.R;

import java.util.Calendar;

public class ClockSecondsView extends View
{
	private ClockPaintingRoutines CPR;
	private Bitmap secondHandBitmap;
	private Paint paint;
	/**
	 * Added to the vertical centre, so the hand's pivot moves down by this many pixels.
	 */
	public int statusBarHeight = 0;

	
	public ClockSecondsView(Context context)
	{
		super(context);
		
		prepare();
	}
	
	public ClockSecondsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		prepare();	
	}
	
	private void prepare()
	{
		if(paint == null)
		{
			paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);	
			paint.setFilterBitmap(true);
		}
		
		// Loaded once; before setCPR is called this step does nothing.
		if(secondHandBitmap == null && CPR != null)
		{
			secondHandBitmap = CPR.GetScaledBitmap(R.drawable.clock_0001_second_hand);		
		}	
	}

	Rect bounds = new Rect();
	Matrix transform = new Matrix();
	Matrix oldmat = new Matrix();

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);		
		prepare();
		
		canvas.getClipBounds(bounds);
		int WW = getWidth();
		int HH = bounds.bottom - bounds.top;
		
		canvas.getMatrix(oldmat);
		transform.reset();

		canvas.getClipBounds(bounds);
		// move the hand's pivot point to the origin before rotating
		transform.postTranslate(-(int)(secondHandBitmap.getWidth() / 2.0f), -ClockPaintingRoutines.secondHandPinOffset * secondHandBitmap.getHeight());
		Calendar cal = Calendar.getInstance();
		// Six degrees per second, including the millisecond fraction: 15 s 500 ms gives 15.5 × 6 =
		// 93 degrees.
		float angleSeconds = 6.0f * ((cal.get(Calendar.SECOND) * 1000) + cal.get(Calendar.MILLISECOND)) / 1000f;
		transform.postRotate(angleSeconds);

		// The bitmap is scaled by view width over ClockApp.MainBitmapLoadedWidth before being
		// moved to the view centre; for example, a width of 300 against 600 gives 0.5.
		float ratio = (float)getWidth() / ClockApp.MainBitmapLoadedWidth;
		transform.postScale(ratio, ratio);
		transform.postTranslate(WW / 2, statusBarHeight + HH / 2);
		canvas.setMatrix(transform);
		canvas.getClipBounds(bounds);

		canvas.drawBitmap(secondHandBitmap, new Rect(0,0, secondHandBitmap.getWidth(), secondHandBitmap.getHeight()), new Rect(0, 0, secondHandBitmap.getWidth(), secondHandBitmap.getHeight()), paint);		
		canvas.setMatrix(oldmat);
	}	
	
	
	public void setCPR(ClockPaintingRoutines cpr) { CPR = cpr; }
}
