package com.melnerio.dashcamviewer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.melnerio.dashcamviewer";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "forLexus16cy";
    public static final int VERSION_CODE = 1102;

    public static final String VERSION_NAME = "1.1.0";

}
