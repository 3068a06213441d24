package com.galdatix.performancemonitor;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
