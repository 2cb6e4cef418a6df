package com.galvovia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
