package com.ak.zombie.pub;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
