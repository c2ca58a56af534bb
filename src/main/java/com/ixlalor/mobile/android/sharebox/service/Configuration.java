/*
 * Holds server and app settings read from string resources at construction: app name, server
 * domain, REST path, cast app id and locale. It also holds the derived base URL, URL set and user
 * agent. baseUrl must be built before Urls, which receives it, and the object is logged only after
 * every field is set.
 */
package com.ixlalor.mobile.android.sharebox.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

public class Configuration {
    public static final String PORT = "443";
    private static final String SCHEME = "https://";
    public String appName;
    public String domainName;
    public String baseUrl;
    public String googleCastAppId;
    public String restSubdir;

    public boolean mDebugShowPaymentRequired;

    public boolean mDebugShowTrashDeleteMsg;

    public Urls urls;

    private static final String USER_AGENT_PRODUCT_NAME = "Ubikube";

    public String userAgent;

    public Configuration(Context context, PreferencesService preferencesService) {
        appName = context.getString(R.string.APP_NAME);
        domainName = context.getString(R.string.SERVER_URL);
        restSubdir = context.getString(R.string.CONTEXT_REST_URL);
        googleCastAppId = context.getString(R.string.GOOGLE_CAST_APP_ID);
        userAgent = getUserAgent(context);
        // Scheme, fixed port 443 and REST subdir with no separator added, e.g. domain host and
        // subdir /rest give the scheme followed by host:443/rest.
        baseUrl = SCHEME + domainName + ":" + PORT + restSubdir;
        String language = context.getString(R.string.LOCALE);
        urls = new Urls(baseUrl, language, preferencesService);
        ShareBoxLogger.d(this, toString());
    }

    /**
     * Produces productName/<versionName> (android;mobile;<release>) from the package's versionName
     * and the Android release, always reporting mobile. Returns null when the package cannot be
     * found, which leaves userAgent null.
     */
    private String getUserAgent(Context context) {
        PackageInfo pInfo;

        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            UIUtils.isPhoneDevice(context);
            final String versionRelease = Build.VERSION.RELEASE;
            return USER_AGENT_PRODUCT_NAME + "/" + pInfo.versionName + " (android;mobile;"
                    + versionRelease + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public @NonNull
    String toString() {
        return "Configuration{" + "appName='" + appName + '\'' + ", serverURL='" + domainName + '\''
                + ", contextURI='" + restSubdir + '\'' + ", urls='" + urls + '\'' + ", userAgent='" + userAgent + '\''
                + ", baseUrl='" + baseUrl + '\'' + '}';
    }
}
