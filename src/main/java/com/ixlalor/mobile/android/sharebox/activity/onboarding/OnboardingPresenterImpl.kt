/*
 * Drives the onboarding flow. The view reports button clicks and permission results to the
 * presenter. Each answer is saved through a new save interactor, and then the view is told which
 * screen or permission request comes next. The view is held from onViewAttached until onDestroy,
 * and every view call is skipped while it is null. Accepting the END screen applies the saved
 * settings and finishes.
 */
package com.ixlalor.mobile.android.sharebox.activity.onboarding

import android.os.Build

class OnboardingPresenterImpl(
    private val interactorProvider: OnboardingContract.InteractorProvider
) : OnboardingContract.Presenter {

    private var view: OnboardingContract.View? = null

    override fun onViewAttached(view: OnboardingContract.View) {
        this.view = view
    }

    override fun onDestroy() {
        view = null
    }

    override fun onReadPermissionAcceptedForInstantUpload() {
        // The battery-optimization prompt is requested only on Android 12 (API 31) and above; on
        // older versions only the next screen is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // permission acquired we can now ask for battery optimizations
            view?.askToIgnoreBatteryOptimization()
        }
        view?.showNextScreen()
    }

    override fun onWritePermissionAcceptedForAutoClean() {
        view?.showNextScreen()
    }

    override fun onClickPositive(screen: OnboardingScreen) {
        // The answer is saved before any navigation. On END it is saved before the apply
        // interactor runs.
        interactorProvider.newSaveOnboardingSettingInteractor().execute(screen, true)
        when (screen) {
            // AUTO_UPLOAD and AUTO_CLEAN_UP do not advance here; the next screen is shown later
            // from the matching permission-accepted callback.
            OnboardingScreen.AUTO_UPLOAD -> view?.askReadPermissionIfRequired()
            OnboardingScreen.NETWORK_PREFERENCE -> view?.showNextScreen()
            OnboardingScreen.AUTO_CLEAN_UP -> view?.askWritePermissionIfRequired()
            OnboardingScreen.END -> {
                interactorProvider.newApplyOnboardingSettingsInteractor().execute()
                view?.showFinish()
            }
        }
    }

    override fun onClickNegative(screen: OnboardingScreen) {
        interactorProvider.newSaveOnboardingSettingInteractor().execute(screen, false)
        when (screen) {
            // Declining auto upload calls showLastScreen instead of showNextScreen.
            OnboardingScreen.AUTO_UPLOAD -> view?.showLastScreen()
            OnboardingScreen.NETWORK_PREFERENCE -> view?.showNextScreen()
            OnboardingScreen.AUTO_CLEAN_UP -> view?.showNextScreen()
            // A negative click on END throws, but only after false has already been saved for that
            // screen.
            OnboardingScreen.END -> throw IllegalStateException("Negative should not be shown at this point")
        }
    }

}
