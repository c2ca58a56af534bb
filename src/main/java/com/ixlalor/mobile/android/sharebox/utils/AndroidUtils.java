package com.ixlalor.mobile.android.sharebox.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.ixlalor.mobile.android.sharebox.documents.ShareBoxDocumentsProvider;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;

/**
 * Helpers around the Android system.
 */
public final class AndroidUtils {

    private AndroidUtils() {
    }

    /**
     * Tells the system that the app's documents provider changed (log in or out, pin code), so
     * that file pickers read its roots again.
     */
    public static void notifyDocumentsProvider(final Context context) {
        final Uri rootsUri = DocumentsContract.buildRootsUri(ShareBoxDocumentsProvider.AUTHORITY);
        context.getContentResolver().notifyChange(rootsUri, null, false);
    }

    /**
     * The app's version name, e.g. "4.2.1", or "" when it can't be read.
     */
    public static String getVersionName(final Context context) {
        try {
            final String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            ShareBoxLogger.w(AndroidUtils.class.getSimpleName(), "no package info", e);
            return "";
        }
    }
}
