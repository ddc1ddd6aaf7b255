package com.bellatro.client.android.config;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
