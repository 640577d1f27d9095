package com.jalvibex.dtbm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.jalvibex.dtbm";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 62;
    public static final String VERSION_NAME = "2.51";
}
