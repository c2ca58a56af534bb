/*
 * Declares an empty final class with no members or behavior.
 */
package com.ixlalor.mobile.android.sharebox.manager;

public final class ManagerHolder {
}
