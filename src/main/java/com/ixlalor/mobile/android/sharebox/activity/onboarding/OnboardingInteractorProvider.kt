/*
 * Supplies onboarding's domain interactors, building a new save or apply interactor on each call
 * from the context and preferences service given at construction. The activity's presenter factory
 * creates one provider per presenter and passes it in as the presenter's only dependency.
 */
package com.ixlalor.mobile.android.sharebox.activity.onboarding

import android.content.Context
import com.ixlalor.mobile.android.sharebox.domain.onboarding.ApplyOnboardingSettingsInteractor
import com.ixlalor.mobile.android.sharebox.domain.onboarding.SaveOnboardingSettingInteractor
import com.ixlalor.mobile.android.sharebox.domain.onboarding.impl.ApplyOnboardingSettingsInteractorImpl
import com.ixlalor.mobile.android.sharebox.domain.onboarding.impl.SaveOnboardingSettingInteractorImpl
import com.ixlalor.mobile.android.sharebox.service.PreferencesService

class OnboardingInteractorProvider(private val context: Context, private val preferencesService: PreferencesService): OnboardingContract.InteractorProvider {
    override fun newSaveOnboardingSettingInteractor(): SaveOnboardingSettingInteractor = SaveOnboardingSettingInteractorImpl(context, preferencesService)

    override fun newApplyOnboardingSettingsInteractor(): ApplyOnboardingSettingsInteractor = ApplyOnboardingSettingsInteractorImpl(context, preferencesService)
}
