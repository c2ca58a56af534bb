package com.ixlalor.mobile.android.sharebox.activity;

/**
 * Marks the phone layout variant of a main tab fragment (files, gallery, notes, shares).
 */
public interface PhoneFragmentInterface {
}
