package com.galrilio.cup;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
