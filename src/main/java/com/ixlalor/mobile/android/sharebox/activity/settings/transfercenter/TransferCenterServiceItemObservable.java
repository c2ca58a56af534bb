package com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter;

/**
 * One transfer shown in the transfer center list: its name, thumbnail and progress, with one
 * optional callback told of each progress change.
 */
public interface TransferCenterServiceItemObservable {

    String name();

    /**
     * Fraction done, from 0 to 1.
     */
    float progress();

    String thumbnailUri();

    /**
     * The callback may run on any thread.
     */
    void setOnProgressChangedCallback(Runnable callback);

    void removeOnProgressCallback();
}
