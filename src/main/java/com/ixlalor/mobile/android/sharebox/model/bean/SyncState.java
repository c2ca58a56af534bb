package com.ixlalor.mobile.android.sharebox.model.bean;

/**
 * Offline sync state of an item. Stored by name in the item table and parcelled by ordinal, so
 * constants are only ever added at the end.
 */
public enum SyncState {
    NO_SYNC,
    TO_SYNC,
    SYNCED
}
