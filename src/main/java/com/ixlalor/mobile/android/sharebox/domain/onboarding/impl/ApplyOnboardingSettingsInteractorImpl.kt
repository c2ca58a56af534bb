/*
 * Applies the settings chosen during onboarding by starting background jobs: the instant upload
 * job first, then the instant delete job only when instant upload and the instant-delete
 * preference are both on.
 */
package com.ixlalor.mobile.android.sharebox.domain.onboarding.impl

import android.content.Context

import androidx.preference.PreferenceManager

import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.domain.onboarding.ApplyOnboardingSettingsInteractor
import com.ixlalor.mobile.android.sharebox.service.PreferencesService
import com.ixlalor.mobile.android.sharebox.service.android.InstantDeleteJobService
import com.ixlalor.mobile.android.sharebox.service.android.InstantUploadJobService

class ApplyOnboardingSettingsInteractorImpl(
    private val context: Context,
    private val preferencesService: PreferencesService
) : ApplyOnboardingSettingsInteractor {

    override fun execute() {
        // Instant delete is never scheduled without instant upload, because this return skips both
        // jobs.
        if (!preferencesService.instantUpload()) {
            return
        }
        InstantUploadJobService.scheduleAndStart(context)
        if (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.key_instant_delete_enabled), false)) {
            InstantDeleteJobService.schedule(context)
        }
    }
}
