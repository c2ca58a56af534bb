package com.ixlalor.mobile.android.sharebox.ui.base

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity

/**
 * Subclass of [Activity] which defines a presenter / view
 */
abstract class BasePresenterActivity<P: BasePresenter<in V>, V> : BaseShareboxActivity() {

    protected abstract val presenterFactory: PresenterFactory<P>

    protected lateinit var presenter: P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The ViewModel survives configuration changes, so the presenter it holds is reused
        // instead of recreated.
        val model = ViewModelProvider(this).get(PresenterViewModel::class.java);

        if (model.presenter == null) {
            // Force cast, as we have a guarantee that created instance implements (and respects) P
            model.presenter = presenterFactory.create()
        }

        @Suppress("UNCHECKED_CAST")
        presenter = model.presenter as P
    }

    override fun onStart() {
        super.onStart()
        @Suppress("UNCHECKED_CAST")
        (presenter as BasePresenter<V>).onViewAttached(this as V)
    }

    override fun onStop() {
        // Runs on every stop, so the same presenter may be destroyed here and attached again at
        // the next onStart.
        presenter.onDestroy()
        super.onStop()
    }
}
