/*
 * Runs a four-page onboarding flow: a ViewPager2 shows fixed pages, and the two buttons hand the
 * current OnboardingScreen to the presenter. The presenter answers by calling back showNextScreen,
 * showLastScreen, showFinish or one of the permission prompts. The field screen mirrors the
 * visible page and is saved across recreation, and pager index and enum index must stay aligned
 * because the code uses them interchangeably. Permission results arrive through launchers held as
 * fields, and the read path chains into the media-location request before the presenter is told.
 */
package com.ixlalor.mobile.android.sharebox.activity.onboarding

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity
import com.ixlalor.mobile.android.sharebox.databinding.ActivityOnboardingBinding
import com.ixlalor.mobile.android.sharebox.service.PreferencesService
import com.ixlalor.mobile.android.sharebox.ui.base.BasePresenterActivity
import com.ixlalor.mobile.android.sharebox.ui.base.PresenterFactory
import com.ixlalor.mobile.android.sharebox.ui.utils.askToIgnoreBatteryOptimization
import com.ixlalor.mobile.android.sharebox.ui.utils.handleReadPermissionDenied
import com.ixlalor.mobile.android.sharebox.ui.utils.handleWritingPermissionDenied
import com.ixlalor.mobile.android.sharebox.ui.utils.requestAccessMediaLocationPermission
import com.ixlalor.mobile.android.sharebox.ui.utils.requestReadExtStoragePermission
import com.ixlalor.mobile.android.sharebox.ui.utils.requestWriteExtStoragePermission

/**
 * Acts as the View side of the onboarding contract; the presenter it talks to is built from
 * presenterFactory.
 */
class OnboardingActivity : BasePresenterActivity<OnboardingContract.Presenter, OnboardingContract.View>(), OnboardingContract.View {

    companion object {
        private const val KEY_SCREEN = "KEY_SCREEN"
    }

    private lateinit var binding: ActivityOnboardingBinding
    /**
     * Current step as the presenter sees it; it is sent with every button click and changes only
     * on restore in onCreate, in showNextScreen and in showLastScreen.
     */
    private lateinit var screen: OnboardingScreen
    private lateinit var pageAdapter: PageAdapter

    /**
     * Serves a prebuilt list of fragment instances: createFragment returns the list entry at that
     * index instead of making a fresh fragment.
     */
    class PageAdapter(fragmentActivity: FragmentActivity, val fragments: List<OnboardingScreenFragment>) : FragmentStateAdapter(fragmentActivity) {

        override fun getItemCount(): Int = fragments.size
        override fun createFragment(position: Int): Fragment = fragments[position]
    }

    /**
     * Last link of the read chain: granting media location tells the presenter instant upload may
     * proceed, and a denial goes to the same handler as a read denial; creating launchers as field
     * initializers registers them before the activity starts, as the result API requires.
     */
    private val requestMediaLocationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission())
        { isGranted ->
            if (isGranted) {
                presenter.onReadPermissionAcceptedForInstantUpload()
            } else {
                handleReadPermissionDenied(this)
            }
        }

    /**
     * A read grant alone does not reach the presenter; it continues into the media-location
     * request, and only that second grant does.
     */
    private val requestReadPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission())
        { isGranted ->
            if (isGranted) {
                askToAccessMediaLocation()
            } else {
                handleReadPermissionDenied(this)
            }
        }

    /**
     * A write grant tells the presenter auto-clean may proceed, and a denial goes to the
     * write-denied handler.
     */
    private val requestWritePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission())
        { isGranted ->
            if (isGranted) {
                presenter.onWritePermissionAcceptedForAutoClean()
            } else {
                handleWritingPermissionDenied(this)
            }
        }

    /**
     * Keeps the dot indicator and button labels in step with the page; position indexes
     * OnboardingScreen.values(), so page 1 takes the labels of the second constant.
     */
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            binding.viewPagerIndicator.setSelection(position)

            setTextButton(OnboardingScreen.values()[position])
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // On first launch there is no bundle, so the nullable cast yields null and the step falls
        // back to AUTO_UPLOAD.
        screen = savedInstanceState?.getSerializable(KEY_SCREEN) as OnboardingScreen? ?: OnboardingScreen.AUTO_UPLOAD

        setupViewPager()

        // The lambdas read screen when they fire, so each click sends the step current at that
        // moment.
        binding.buttonNegative.setOnClickListener { presenter.onClickNegative(screen) }
        binding.buttonPositive.setOnClickListener { presenter.onClickPositive(screen) }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()

        binding.viewPager.unregisterOnPageChangeCallback(pageChangeListener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(KEY_SCREEN, screen)
    }

    /**
     * A new factory is built on each read; the cast requires the application object to be
     * ShareBoxApplication, or it throws.
     */
    override val presenterFactory: PresenterFactory<OnboardingContract.Presenter> get() {
        val preferencesService = (application as ShareBoxApplication).preferencesService
        return PresenterFactoryImpl(this, preferencesService)
    }

    /**
     * finish drops onboarding from the task, so Back from MainActivity does not return here.
     */
    override fun showFinish() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun showLastScreen() {
        // With the four pages from setupViewPager this jumps to index 3; if no adapter is set,
        // nothing changes, screen included.
        binding.viewPager.adapter?.let { pagerAdapter ->
            binding.viewPager.currentItem = pagerAdapter.itemCount - 1

            screen = OnboardingScreen.END
        }
    }

    override fun showNextScreen() {
        // The step relies on screen.position equalling its index in values(), so a step with
        // position 1 becomes values()[2]; calling this on the final step would index past the end
        // and throw.
        binding.viewPager.currentItem = binding.viewPager.currentItem + 1

        screen = OnboardingScreen.values()[screen.position + 1]
    }

    override fun askReadPermissionIfRequired() {
        // A true return is treated as access already in place, so the flow moves straight on;
        // otherwise the answer arrives later through requestReadPermissionLauncher.
        if (requestReadExtStoragePermission(this, requestReadPermissionLauncher)) {
            askToAccessMediaLocation()
        }
    }

    override fun askToAccessMediaLocation() {
        if (requestAccessMediaLocationPermission(this, requestMediaLocationPermissionLauncher)) {
            presenter.onReadPermissionAcceptedForInstantUpload()
        }
    }

    override fun askWritePermissionIfRequired() {
        // Same pattern as the read check: true continues at once, otherwise
        // requestWritePermissionLauncher reports later.
        if (requestWriteExtStoragePermission(this, requestWritePermissionLauncher)) {
            presenter.onWritePermissionAcceptedForAutoClean()
        }
    }

    /**
     * Callable only on API 23 and above; the subtitle is formatted with the app name.
     */
    @SuppressLint("BatteryLife")
    @RequiresApi(Build.VERSION_CODES.M)
    override fun askToIgnoreBatteryOptimization() {
        val appName = getString(R.string.APP_NAME)
        askToIgnoreBatteryOptimization(
            this,
            R.string.ignore_battery_optimization_request_title,
            getString(
                R.string.ignore_battery_optimization_request_subtitle,
                appName
            )
        )
    }

    /**
     * The list order must match the order of the OnboardingScreen constants so pager index, enum
     * index and indicator position agree; only the end page passes the trailing true flag.
     */
    private fun setupViewPager() {
        val autoUploadScreen = OnboardingScreenFragment.newInstance(
            R.drawable.ic_image,
            R.string.onboarding_auto_upload_title,
            getString(R.string.onboarding_auto_upload_description, getString(R.string.APP_NAME))
        )

        val networkPreferencesScreen = OnboardingScreenFragment.newInstance(
            R.drawable.ic_wifi,
            R.string.onboarding_network_preference_title,
            getString(R.string.onboarding_network_preference_description, getString(R.string.APP_NAME))
        )

        val autoCleanupScreen = OnboardingScreenFragment.newInstance(
            R.drawable.ic_sos_clean,
            R.string.onboarding_auto_free_up_title,
            getString(R.string.onboarding_auto_free_up_description)
        )

        val endScreen =
            OnboardingScreenFragment.newInstance(R.drawable.ic_app_logo, R.string.onboarding_welcome_title, getString(R.string.onboarding_welcome_description), true)

        val fragments = listOf(autoUploadScreen, networkPreferencesScreen, autoCleanupScreen, endScreen)

        pageAdapter = PageAdapter(this, fragments)

        binding.viewPager.adapter = pageAdapter

        binding.viewPager.registerOnPageChangeCallback(pageChangeListener)
        // Swiping is off so pages change only through presenter calls, which keeps screen and the
        // visible page in step.
        binding.viewPager.isUserInputEnabled = false

        // Labels for the starting step are set here directly rather than left to the page
        // callback.
        setTextButton(this.screen)
    }

    /**
     * The network step uses its own label pair, the end step relabels the positive button and
     * hides the negative one, and every other step uses the default pair.
     */
    private fun setTextButton(screen: OnboardingScreen) {
        when(screen) {
            OnboardingScreen.NETWORK_PREFERENCE -> {
                binding.buttonPositive.setText(R.string.onboarding_button_wifi_only)
                binding.buttonNegative.setText(R.string.onboarding_button_wifi_and_data)
            }
            OnboardingScreen.END -> {
                binding.buttonPositive.setText(R.string.onboarding_button_get_started)
                binding.buttonNegative.visibility = View.GONE
            }
            else -> {
                binding.buttonPositive.setText(R.string.onboarding_positive_button_default)
                binding.buttonNegative.setText(R.string.onboarding_negative_button_default)
            }
        }

    }

    override fun onBackPressed() {
        // Back navigation is disabled during onboarding
    }

    /**
     * Builds the presenter around an interactor provider that receives the activity as its context
     * plus the application's preferences service.
     */
    private class PresenterFactoryImpl(private val context: Context, private val preferencesService: PreferencesService) : PresenterFactory<OnboardingContract.Presenter> {
        override fun create(): OnboardingContract.Presenter {
            val interactorProvider: OnboardingContract.InteractorProvider = OnboardingInteractorProvider(context, preferencesService)
            return OnboardingPresenterImpl(interactorProvider)
        }
    }
}
