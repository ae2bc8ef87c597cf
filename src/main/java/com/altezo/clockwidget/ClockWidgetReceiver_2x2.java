package com.altezo.clockwidget;

/**
 * this is a 2x2 widget.
 */
public class ClockWidgetReceiver_2x2 extends ClockWidgetReceiver {
}
