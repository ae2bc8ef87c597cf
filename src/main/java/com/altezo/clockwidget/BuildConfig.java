package com.altezo.clockwidget;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
