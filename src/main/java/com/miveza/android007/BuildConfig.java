package com.miveza.android007;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
