package com.solterio.caloriescounter;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
