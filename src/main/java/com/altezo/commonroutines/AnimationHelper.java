/*
 * Builds horizontal slide animations whose offsets are fractions of the parent's width: 1 is one
 * width to the right, -1 one to the left and 0 the view's own place. The four public methods pair
 * up for paging, one sliding the arriving view in and one sliding the leaving view out, all
 * through slide.
 */
package com.altezo.commonroutines;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides for paging: each moves a view one parent width across in the given milliseconds.
 */
public class AnimationHelper {

	public static Animation inFromRightAnimation(long duration) {
		return slide(1f, 0f, duration);
	}

	public static Animation outToLeftAnimation(long duration) {
		return slide(0f, -1f, duration);
	}

	public static Animation inFromLeftAnimation(long duration) {
		return slide(-1f, 0f, duration);
	}

	public static Animation outToRightAnimation(long duration) {
		return slide(0f, 1f, duration);
	}

	private static Animation slide(float fromX, float toX, long duration) {
		// Y stays 0 at both ends, so only X moves.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		a.setDuration(duration);
		return a;
	}
}
