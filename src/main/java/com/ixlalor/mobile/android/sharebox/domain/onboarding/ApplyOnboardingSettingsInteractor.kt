package com.ixlalor.mobile.android.sharebox.domain.onboarding

/**
 * Applies the stored onboarding answers once onboarding is finished.
 */
interface ApplyOnboardingSettingsInteractor {
    fun execute()
}
