package com.example.a5s;

public final class BuildConfig {
    public static final String AFTER_SALES_BASE_URL = System.getProperty("a5s.aftersales.url", "https://support.vendor.example/");
    public static final String AI_CHAT_BASE_URL = System.getProperty("a5s.ai.url", "https://ai.chat.vendor.example/");
    public static final String APPLICATION_ID = "com.vendor.app";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String DEV_ACCOUNT = "";
    public static final String DEV_DEFAULT_REGION = "eu";
    public static final String DEV_PASSWORD = "";
    public static final String DEV_USER_DOMAIN_CN = "";
    public static final String DEV_USER_DOMAIN_EU = "";
    public static final String DEV_USER_DOMAIN_NA = "";
    public static final String DEV_USER_DOMAIN_SECRET_CN = "";
    public static final String DEV_USER_DOMAIN_SECRET_EU = "";
    public static final String DEV_USER_DOMAIN_SECRET_NA = "";
    public static final int VERSION_CODE = 37;
    public static final String VERSION_NAME = "1.0.5";
}
