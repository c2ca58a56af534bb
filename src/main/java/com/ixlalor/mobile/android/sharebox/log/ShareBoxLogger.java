/*
 * Sends log calls to Android's Log, where only the error and warning levels produce output and the
 * debug, info and verbose methods do nothing. Each active method gets its tag from the first
 * argument through getTag.
 */
package com.ixlalor.mobile.android.sharebox.log;

import android.util.Log;

/**
 * Simple logging tool to centralize logging.
 * 
 */
public class ShareBoxLogger {

    /**
     * A String is used as the tag as it is; any other object gives its class's simple name, so an
     * instance of MainActivity yields "MainActivity". A null argument fails the instanceof test
     * and then throws NullPointerException at getClass.
     */
    private static String getTag(final Object obj) {
        if (obj instanceof String) {
            return (String) obj;
        } else {
            return obj.getClass().getSimpleName();
        }
    }

    /**
     * The body is empty, so no tag is computed and neither argument is read.
     */
    public static void d(final Object tagObj, final String msg) {
        // Debug output is disabled.
    }

    public static void d(final Object tagObj, final String msg, final Throwable tr) {
        // Debug output is disabled.
    }

    public static void e(final Object tagObj, final String msg) {
        Log.e(getTag(tagObj), msg);
    }

    public static void e(final Object tagObj, final String msg, final Throwable tr) {
        Log.e(getTag(tagObj), msg, tr);
    }

    public static void i(final Object tagObj, final String msg) {
        // Info output is disabled.
    }

    public static void i(final Object tagObj, final String msg, final Throwable tr) {
        // Info output is disabled.
    }

    public static void v(final Object tagObj, final String msg) {
        // Verbose output is disabled.
    }

    public static void v(final Object tagObj, final String msg, final Throwable tr) {
        // Verbose output is disabled.
    }

    public static void w(final Object tagObj, final String msg) {
        Log.w(getTag(tagObj), msg);
    }

    public static void w(final Object tagObj, final String msg, final Throwable tr) {
        Log.w(getTag(tagObj), msg, tr);
    }

    /**
     * Logs only the throwable, with no message text.
     */
    public static void w(final Object tagObj, final Throwable tr) {
        Log.w(getTag(tagObj), tr);
    }
}
