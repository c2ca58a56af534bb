package com.ixlalor.mobile.android.sharebox.model.bean;

/**
 * Upload state of an item created on this device. Stored by name in the item table and parcelled
 * by ordinal, so constants are only ever added at the end.
 */
public enum ItemLocalState {
    UPLOADING,
    UPLOADED
}
