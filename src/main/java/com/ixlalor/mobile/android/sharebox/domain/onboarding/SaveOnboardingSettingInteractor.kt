package com.ixlalor.mobile.android.sharebox.domain.onboarding

import com.ixlalor.mobile.android.sharebox.activity.onboarding.OnboardingScreen

/**
 * Stores the answer given on one onboarding screen.
 */
interface SaveOnboardingSettingInteractor {
    fun execute(screen: OnboardingScreen, value: Boolean)
}
