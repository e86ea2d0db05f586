package com.galvovex.application;

/**
 * Build settings. The server root is the system property "galvovex.server" and defaults to this
 * machine, so every base URL below follows it.
 */
public class Config {

    public static final String APP_NAME = "GalvoVex";
    public static final String DATABASE_NAME = "galvovex.db";
    public static final String CACHE_FOLDER = "GalvoVex";

    public static boolean isDebuging = false;
    /**
     * 1 selects the production asset files and turns on Answers logging.
     */
    public static int isDevelopment = 0;

    private static String getServerRoot() {
        return System.getProperty("galvovex.server", "http://localhost:8080");
    }

    public static String getMTURL() {
        return getServerRoot();
    }

    public static String getAPIUrl() {
        return getServerRoot() + "/api/v7";
    }

    public static String getAPIV2Url() {
        return getServerRoot() + "/api/v2";
    }

    public static String getAPIV8Url() {
        return getServerRoot() + "/api/v8";
    }

    public static String getAPIV9Url() {
        return getServerRoot() + "/api/v9";
    }

    public static String getMockURL() {
        return getServerRoot() + "/mock";
    }

    public static boolean isSafeSSL() {
        return true;
    }
}
