package com.altezo.clockwidget;

// The two parts of the clock that can be rendered: the background and the seconds hand.
public  enum ClockRender {
	/**
	 * Ordinals follow declaration order: Background is 0, SecondsHand is 1.
	 */
	Background,
	SecondsHand
}
