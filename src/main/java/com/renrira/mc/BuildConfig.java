package com.renrira.mc;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
