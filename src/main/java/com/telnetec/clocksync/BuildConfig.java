package com.telnetec.clocksync;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
