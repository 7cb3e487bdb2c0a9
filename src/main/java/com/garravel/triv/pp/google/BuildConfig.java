package com.garravel.triv.pp.google;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
