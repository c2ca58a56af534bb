package com.ixlalor.mobile.android.sharebox;

/** Automatically generated file. DO NOT MODIFY. */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.ixlalor.sosphotos";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "sosphotosProd";
    public final static String VERSION_NAME = "3.6.21";
    public final static int VERSION_CODE = 2022112808;
    public final static boolean debug_show_developer_settings = false;
    public final static String oauth2_client_secret = "YOUR_OAUTH2_CLIENT_SECRET";
    public final static String FLAVOR_product = "sosphotos";
    public final static String oauth2_client_id = "YOUR_OAUTH2_CLIENT_ID";
    public final static String FLAVOR_platform = "prod";
}
