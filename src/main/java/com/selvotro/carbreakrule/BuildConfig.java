package com.selvotro.carbreakrule;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
