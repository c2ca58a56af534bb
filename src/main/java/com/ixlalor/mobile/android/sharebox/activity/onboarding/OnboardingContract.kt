/*
 * Defines the onboarding contract: the View moves between pages and asks for permissions, the
 * Presenter reacts to clicks on a given screen and to granted access, and the InteractorProvider
 * hands out the domain interactors.
 */
package com.ixlalor.mobile.android.sharebox.activity.onboarding

import com.ixlalor.mobile.android.sharebox.domain.onboarding.ApplyOnboardingSettingsInteractor
import com.ixlalor.mobile.android.sharebox.domain.onboarding.SaveOnboardingSettingInteractor
import com.ixlalor.mobile.android.sharebox.ui.base.BasePresenter

interface OnboardingContract {
    interface View {
        fun showNextScreen()
        fun showLastScreen()
        fun showFinish()

        fun askReadPermissionIfRequired()
        fun askToAccessMediaLocation()
        fun askToIgnoreBatteryOptimization()
        fun askWritePermissionIfRequired()
    }

    /**
     * The screen is passed with each click, so the presenter decides from the view's current step.
     */
    interface Presenter: BasePresenter<View> {
        fun onClickNegative(screen: OnboardingScreen)
        fun onClickPositive(screen: OnboardingScreen)

        /**
         * The view calls this only after both the read and the media-location checks pass.
         */
        fun onReadPermissionAcceptedForInstantUpload()
        fun onWritePermissionAcceptedForAutoClean()
    }

    interface InteractorProvider {
        fun newSaveOnboardingSettingInteractor(): SaveOnboardingSettingInteractor

        fun newApplyOnboardingSettingsInteractor(): ApplyOnboardingSettingsInteractor
    }
}
