package com.talrabex.tv;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.talrabex.tv";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.1";
    /** API origin. */
    public static final String PROXY_BASE_URL = "${proxy.base.url}";
}
