package com.renmezo.openallrs;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
