package com.welnetix.weiyi;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.welnetix.weiyi";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "only";
    public static final int VERSION_CODE = 210;
    public static final String VERSION_NAME = "";
}
