/*
 * Contract for one transfer source, giving item and progress counts, its items, single or full
 * cancel, a starting flag and a progress callback.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter;

import java.util.List;

public interface TransferCenterServiceObservable {

    int total();

    List<TransferCenterServiceItemObservable> items();

    void cancel(TransferCenterServiceItemObservable item);

    void cancel();

    boolean starting();

    int progress();

    void setOnProgressChangedCallback(Runnable callback);

    boolean isItemsObservable();
}
