/*
 * Keeps one presenter across activity recreation and destroys it when cleared.
 */
package com.ixlalor.mobile.android.sharebox.ui.base

import androidx.lifecycle.ViewModel

class PresenterViewModel : ViewModel() {

    var presenter: BasePresenter<*>? = null

    override fun onCleared() {
        presenter?.onDestroy()
    }
}
