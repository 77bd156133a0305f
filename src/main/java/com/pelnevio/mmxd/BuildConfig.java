package com.pelnevio.mmxd;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pelnevio.mmxd";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.9.5";
    public static final int VERSION_CODE = 2025072118;
}
