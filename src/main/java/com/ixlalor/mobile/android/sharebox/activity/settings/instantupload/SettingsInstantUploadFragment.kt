package com.ixlalor.mobile.android.sharebox.activity.settings.instantupload

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.preference.PreferenceManager
import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivityFragment
import com.ixlalor.mobile.android.sharebox.databinding.FragmentSettingsInstantUploadBinding
import com.ixlalor.mobile.android.sharebox.service.PreferencesService
import com.ixlalor.mobile.android.sharebox.service.android.InstantDeleteJobService
import com.ixlalor.mobile.android.sharebox.service.android.InstantUploadJobService
import com.ixlalor.mobile.android.sharebox.service.android.InstantUploadService
import com.ixlalor.mobile.android.sharebox.ui.utils.askToIgnoreBatteryOptimization
import com.ixlalor.mobile.android.sharebox.ui.utils.handleWritingPermissionDenied
import com.ixlalor.mobile.android.sharebox.ui.utils.isConnectedToWifi
import com.ixlalor.mobile.android.sharebox.ui.utils.longSnackbar
import com.ixlalor.mobile.android.sharebox.ui.utils.requestAccessMediaLocationPermission
import com.ixlalor.mobile.android.sharebox.ui.utils.requestReadExtStoragePermission
import com.ixlalor.mobile.android.sharebox.ui.utils.snackbar

/**
 * This fragment displays a preference screen to edit preferences of instant upload capability
 */
class SettingsInstantUploadFragment : MainActivityFragment() {

    // The View Binding
    private var _binding: FragmentSettingsInstantUploadBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, when _binding is non-null.
     */
    private val binding get() = _binding!!

    private lateinit var preferencesService: PreferencesService

    private fun getDefaultSharedPreferences() = PreferenceManager.getDefaultSharedPreferences(requireContext())

    /**
     * Callback receiving the result of the READ_EXTERNAL_STORAGE permission request
     */
    private val requestReadPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                askToAccessMediaLocation()
            } else {
                // explain to the user that the feature is unavailable because the
                // features requires a permission that the user has denied
                binding.checkBoxInstantUpload.isChecked = false
                handleWritingPermissionDenied(requireActivity())
            }
        }

    /**
     * Callback receiving the result of the ACCESS_MEDIA_LOCATION permission request
     */
    private val requestMediaLocationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                onInstantUploadSwitchClick(true)
            } else {
                // explain to the user that the feature is unavailable because the
                // features requires a permission that the user has denied
                binding.checkBoxInstantUpload.isChecked = false
                handleWritingPermissionDenied(requireActivity())
            }
        }


    /**
     * Second step of enabling: READ_EXTERNAL_STORAGE has already been granted at this point.
     */
    private fun askToAccessMediaLocation() {
        if (requestAccessMediaLocationPermission(
                requireContext(),
                requestMediaLocationPermissionLauncher
            )
        ) {
            // if the permission is already granted, enable instant upload
            onInstantUploadSwitchClick(true)
        }
        // else, wait for the permission dialog to show, and then go back to the launcher callback
    }

    private fun initializeSwitchInstantUpload() {
        val checkBoxInstantUploadView = binding.checkBoxInstantUpload
        // Stops restored view state from overriding the preference value set below.
        checkBoxInstantUploadView.isSaveFromParentEnabled = false
        // Set before the listener is attached, so loading the saved value triggers no action.
        checkBoxInstantUploadView.isChecked = preferencesService.instantUpload()

        // Enabling is a chain. Instant upload turns on only after both READ_EXTERNAL_STORAGE and
        // ACCESS_MEDIA_LOCATION are granted, either right away or through the launcher callbacks.
        checkBoxInstantUploadView.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                onInstantUploadSwitchClick(false)
            } else {
                // check we can read the external storage
                if (requestReadExtStoragePermission(requireContext(), requestReadPermissionLauncher))
                    // if the permission is already granted, ask for ACCESS_MEDIA_LOCATION permission
                    askToAccessMediaLocation()
                // else, wait for the permission dialog to show, and then go back to the launcher callback
            }
        }
    }

    private fun initializeSwitchInstantUploadWifi() {
        binding.checkBoxOnWiFi.isSaveFromParentEnabled = false
        binding.checkBoxOnWiFi.isChecked = preferencesService.instantUploadWifi()

        binding.checkBoxOnWiFi.setOnCheckedChangeListener { _, isChecked ->
            preferencesService.putInstantUploadWifi(isChecked)

            // Wi-Fi only is now required but the device is off Wi-Fi, so running uploads stop.
            if (isChecked && !isConnectedToWifi(requireContext())) {
                InstantUploadService.cancelAll(requireContext())
            }


            // Rescheduled in every case, so the job picks up the new Wi-Fi setting.
            InstantUploadJobService.scheduleAndStart(requireContext())
        }
    }


    /**
     * Enable or disable the instant upload on this device
     */
    private fun onInstantUploadSwitchClick(isChecked: Boolean) {
        // Same value as the box when called from the permission flow or the listener; the listener
        // fires only on a change, so this does not loop.
        binding.checkBoxInstantUpload.isChecked = isChecked
        preferencesService.putInstantUpload(isChecked)
        if (isChecked) {
            binding.checkBoxOnWiFi.isVisible = true
            // Uploads start now unless Wi-Fi only is set and the device is off Wi-Fi.
            if (!preferencesService.instantUploadWifi() || isConnectedToWifi(requireContext())) {
                view?.snackbar(R.string.INSTANT_UPLOAD_UPLOADING_FULL)
            } else {
                view?.longSnackbar(R.string.INSTANT_UPLOAD_DELAYED_UNTIL_WIFI)
            }
            InstantUploadJobService.scheduleAndStart(requireContext())
            // Asked only on Android 12 (API 31) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val titleKey =
                    R.string.ignore_battery_optimization_request_title
                val askBatteryOptimizationMessage =
                    R.string.ignore_battery_optimization_request_subtitle
                val appName = getString(R.string.APP_NAME)
                askToIgnoreBatteryOptimization(
                    requireContext(),
                    titleKey,
                    getString(askBatteryOptimizationMessage, appName)
                )
            }
        } else {
            binding.checkBoxOnWiFi.isVisible = false
            // Resets to Wi-Fi only, so re-enabling instant upload starts with that default.
            binding.checkBoxOnWiFi.isChecked = true
            preferencesService.putInstantUploadWifi(true)
            // Drops the tracked instant upload files when the feature is turned off.
            databaseService.clearInstantUploadFiles()
            // disable automatically instant delete
            getDefaultSharedPreferences().edit().also {
                it.putBoolean(getString(R.string.key_instant_delete_enabled), false)
                it.apply()
            }

            // silently cancel the jobs
            InstantDeleteJobService.cancel(requireContext())
            InstantUploadService.stop(requireContext())
            InstantUploadJobService.cancel(requireContext())
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here, before onViewCreated reads it to initialise the switches.
        preferencesService =  getShareBoxApplication().preferencesService
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSettingsInstantUploadBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Listeners are detached before the binding is released, so no callback reaches a null
        // binding.
        binding.checkBoxInstantUpload.setOnCheckedChangeListener(null)
        binding.checkBoxOnWiFi.setOnCheckedChangeListener(null)
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeSwitchInstantUpload()
        initializeSwitchInstantUploadWifi()
        binding.checkBoxInstantUpload.explain =
            getString(R.string.INSTANT_UPLOAD_EXPLAIN, getString(R.string.APP_NAME))
        // Wi-Fi option visible only while instant upload is on, matching the toggling in
        // onInstantUploadSwitchClick.
        binding.checkBoxOnWiFi.isVisible = preferencesService.instantUpload()
    }
}
