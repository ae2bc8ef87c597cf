package com.altezo.clockwidget;

/**
 * this is a 3x3 widget.
 */	
public class ClockWidgetReceiver_3x3 extends ClockWidgetReceiver {
}
