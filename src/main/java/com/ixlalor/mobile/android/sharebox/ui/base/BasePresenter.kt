package com.ixlalor.mobile.android.sharebox.ui.base

/**
 * Presenter contract for a view of type V; attach and destroy may repeat on the same presenter.
 */
interface BasePresenter<V> {

    /**
     * Called when the view is created and ready to be used.
     */
    fun onViewAttached(view: V)

    /**
     * Called when the view is about to be stopped or destroyed and resources must be freed
     */
    fun onDestroy()
}
