package com.elnolin.rutrace;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
