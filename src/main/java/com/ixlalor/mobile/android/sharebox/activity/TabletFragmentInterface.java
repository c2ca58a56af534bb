package com.ixlalor.mobile.android.sharebox.activity;

/**
 * Marks the tablet layout variant of a main tab fragment (files, gallery, notes, shares).
 */
public interface TabletFragmentInterface {
}
