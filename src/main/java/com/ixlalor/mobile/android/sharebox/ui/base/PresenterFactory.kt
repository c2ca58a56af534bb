package com.ixlalor.mobile.android.sharebox.ui.base

/**
 * Builds the presenter of a [BasePresenterActivity]; called once per presenter lifetime.
 */
interface PresenterFactory<P> {
    fun create(): P
}
