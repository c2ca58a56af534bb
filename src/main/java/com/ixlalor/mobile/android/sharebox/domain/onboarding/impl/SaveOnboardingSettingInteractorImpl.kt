/*
 * Stores the boolean answer from an onboarding screen in the matching setting; screens not listed
 * in the when are ignored.
 */
package com.ixlalor.mobile.android.sharebox.domain.onboarding.impl

import android.content.Context

import androidx.core.content.edit
import androidx.preference.PreferenceManager

import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.activity.onboarding.OnboardingScreen
import com.ixlalor.mobile.android.sharebox.domain.onboarding.SaveOnboardingSettingInteractor
import com.ixlalor.mobile.android.sharebox.service.PreferencesService

class SaveOnboardingSettingInteractorImpl(
    private val context: Context,
    private val preferencesService: PreferencesService
) : SaveOnboardingSettingInteractor {

    override fun execute(screen: OnboardingScreen, value: Boolean) {
        when (screen) {
            OnboardingScreen.AUTO_UPLOAD -> {
                preferencesService.putInstantUpload(value)
            }
            OnboardingScreen.NETWORK_PREFERENCE -> {
                preferencesService.putInstantUploadWifi(value)
            }
            // The instant delete flag goes straight into the default shared preferences, not
            // through PreferencesService, under the same key that
            // ApplyOnboardingSettingsInteractorImpl reads.
            OnboardingScreen.AUTO_CLEAN_UP -> {
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                // The edit extension applies the change asynchronously by default, because commit
                // is false.
                sharedPreferences.edit {
                    putBoolean(context.getString(R.string.key_instant_delete_enabled), value)
                }
            }
            // The END screen records whether onboarding is finished.
            OnboardingScreen.END -> {
                preferencesService.putHasFinishedOnboarding(value)
            }
            else -> {}
        }
    }
}
