package com.ixtavel.wenbar;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
