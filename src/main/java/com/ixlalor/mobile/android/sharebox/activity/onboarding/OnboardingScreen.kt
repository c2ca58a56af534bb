package com.ixlalor.mobile.android.sharebox.activity.onboarding

/**
 * Onboarding pages in display order; [position] is the page index in the pager.
 */
enum class OnboardingScreen(val position: Int) {
    AUTO_UPLOAD(0),
    NETWORK_PREFERENCE(1),
    AUTO_CLEAN_UP(2),
    END(3)
}
