/*
 * Shows the account's settings screen: user details, storage quota bars, local cache sizes,
 * feature states, a transfer badge and links to sub-settings screens. On view creation it first
 * fills the screen from the stored config and cached sizes, then starts a config request
 * (onRefresh) and background size scans whose results are saved to preferences before being
 * displayed. The fragment registers as a transfer progress listener when its view is created. In
 * onDestroyView it removes that listener, cancels the pending request and scans, and drops the
 * binding. The binding is only valid between onCreateView and onDestroyView.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.preference.PreferenceManager
import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.activity.login.DisconnectedHomeActivity
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivityFragment
import com.ixlalor.mobile.android.sharebox.activity.settings.developer.SettingsDeveloperActivity
import com.ixlalor.mobile.android.sharebox.activity.settings.gallery.SettingsGalleryActivity
import com.ixlalor.mobile.android.sharebox.activity.settings.instantdelete.InstantDeleteSettingsActivity
import com.ixlalor.mobile.android.sharebox.activity.settings.instantupload.SettingsInstantUploadActivity
import com.ixlalor.mobile.android.sharebox.activity.settings.pincode.SettingsPinCodeActivity
import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.SettingsTransferCenterActivity
import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.TransferCenterAgregator
import com.ixlalor.mobile.android.sharebox.databinding.FragmentSettingsBinding
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger
import com.ixlalor.mobile.android.sharebox.model.bean.Config
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener
import com.ixlalor.mobile.android.sharebox.operation.core.Operation
import com.ixlalor.mobile.android.sharebox.ui.utils.cancel
import com.ixlalor.mobile.android.sharebox.ui.utils.doAsync
import com.ixlalor.mobile.android.sharebox.ui.utils.getColorCompat
import com.ixlalor.mobile.android.sharebox.ui.utils.onComplete
import com.ixlalor.mobile.android.sharebox.ui.utils.openWithBrowser
import com.ixlalor.mobile.android.sharebox.ui.utils.showConfirmWarningDialog
import com.ixlalor.mobile.android.sharebox.utils.AndroidUtils
import com.ixlalor.mobile.android.sharebox.utils.FileUtils
import com.ixlalor.mobile.android.sharebox.utils.FormatUtils
import java.io.File
import java.util.concurrent.Future

/**
 * Implements the transfer progress listener so the aggregator can push changes that refresh the
 * transfer center badge.
 */
class SettingsFragment : MainActivityFragment(), TransferCenterAgregator.OnTransferCenterProgressListener {

    companion object {
        private const val KEY_SHOW_INSTANT_UPLOAD = "KEY_SHOW_INSTANT_UPLOAD"
        /**
         * The flag travels in the arguments and is read once in onViewCreated; a null flag reads
         * back as false from getBoolean.
         */
        fun newInstance(showInstantUpload: Boolean?): SettingsFragment {
            return SettingsFragment().apply {
                arguments = bundleOf(KEY_SHOW_INSTANT_UPLOAD to showInstantUpload)
            }
        }
    }

    /**
     * These lazy delegates read shareBoxApplication only on first use rather than at construction.
     */
    internal val preferencesService by lazy { shareBoxApplication.preferencesService }
    private val oauthService by lazy { shareBoxApplication.oauthService }
    private val configuration by lazy { shareBoxApplication.configuration }
    private val pathService by lazy { shareBoxApplication.pathService }
    private val transferCenterAgregator by lazy { shareBoxApplication.transferCenterAgregator }
    /**
     * Handles kept only so onDestroyView can cancel the config request and both size scans.
     */
    private var configOperation: Operation? = null
    private var futureCacheSize: Future<*>? = null
    private var futureSyncCacheSize: Future<*>? = null
    private var _binding: FragmentSettingsBinding? = null
    private val startActivityForResult = ActivityResultContracts.StartActivityForResult()
    /**
     * Registered as a field initializer, since the Activity Result API needs launchers registered
     * before the fragment is created. The callback ignores the result and always runs selfBan.
     */
    private var logoutActivityResultLauncher = registerForActivityResult(startActivityForResult) {
		selfBan()
	}

    override fun onRefresh() {
        // The operation is kept for cancellation. A successful config is both persisted and shown
        // through onConfigUpdated.
        configOperation = mOperationService.config(object : BaseOperationResultListener<Config>() {
            override fun operationFinished(operation: Operation, result: Config) {
                super.operationFinished(operation, result)
                onConfigUpdated(result)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The listener is removed and pending work cancelled before the binding is cleared, so fewer
     * callbacks reach a null binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        transferCenterAgregator.removeOnTransferCenterProgressListener(this)
        mOperationService.cancelOperation(configOperation)
        futureSyncCacheSize?.cancel()
        futureCacheSize?.cancel()
        _binding = null
    }

    /**
     * Re-read on each resume because the sub-settings screens opened from here can change these
     * states before returning.
     */
    override fun onResume() {
        super.onResume()
        updatePinCodeState()
        updateAutoGalleryUploadState()
        updateInstantDeleteState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ///////////////////////////////////////////////
        // Setup views

        bindListeners()

        // Get config
        preferencesService.config?.let { updateConfig(it) }
        // Hidden until the version row is tapped enough times (see bindListeners).
        binding.buttonDeveloper.setVisible(false)
        updatePinCodeState()
        updateAutoGalleryUploadState()
        updateInstantDeleteState()
        // Stored config is shown first so the screen is filled while this request is in flight.
        onRefresh()

        // Update cache folder info
        calculateCacheSize()
        calculateSyncCacheSize()
        // One-shot prompt: the arguments are cleared afterwards so a recreated view does not show
        // the dialog again.
        if (getArguments()?.getBoolean(KEY_SHOW_INSTANT_UPLOAD) == true) {
            // Posted so the scroll runs after layout, when buttonDeveloper.bottom has its real
            // value.
            binding.scrollView.post {
                binding.scrollView.smoothScrollTo(0, binding.buttonDeveloper.bottom)
            }
            AlertDialog.Builder(requireContext()).apply {
                setTitle(R.string.free_up_space)
                setMessage(R.string.enable_instant_upload_to_use_free_up_space)
                setPositiveButton(android.R.string.ok) { _, _ ->
                }
                show()
            }
            arguments?.clear()
        }

        // Registered last; onDestroyView removes it.
        transferCenterAgregator.addOnTransferCenterProgressListener(this)
    }

    /**
     * Each settings row is tied to its sub-settings activity through bindClick; the link rows open
     * URLs from the configuration.
     */
    private fun bindListeners() {
        binding.buttonPinCode.bindClick(
            activity,
            SettingsPinCodeActivity::class.java
        )
        binding.buttonAutoGalleryUpload.bindClick(
            activity,
            SettingsInstantUploadActivity::class.java
        )
        binding.buttonAutoGalleryDelete.bindClick(
            activity,
            InstantDeleteSettingsActivity::class.java
        )
        binding.buttonGallery.bindClick(
            activity,
            SettingsGalleryActivity::class.java
        )
        binding.buttonDeveloper.bindClick(
            activity,
            SettingsDeveloperActivity::class.java
        )
        binding.buttonTransferCenter.bindClick(
            activity,
            SettingsTransferCenterActivity::class.java
        )

        binding.buttonCgu.setOnClickListener { openWithBrowser(configuration.urls.cgu) }
        binding.buttonHelp.setOnClickListener { openWithBrowser(configuration.urls.faq) }
        binding.buttonFeedback.setOnClickListener { openWithBrowser(configuration.urls.support) }
        binding.buttonDissociate.setOnClickListener { dissociate() }
        binding.buttonClearCache.setOnClickListener { clearCache() }
        binding.buttonEmptyBin.setOnClickListener { emptyBin() }

        // Tapping the version 7 times reveals the developer settings
        var clickCount = 0;
        binding.infoVersion.setOnClickListener {
            clickCount++
            if (clickCount >= 7) {
                binding.buttonDeveloper.setVisibility(View.VISIBLE);
            }
        }
        // Sets the badge once at bind time; later changes arrive through onTransferProgress.
        updateTransferCenterViews()
    }

    /**
     * Clears the user context, then opens the disconnected home in a fresh task. The NEW_TASK and
     * CLEAR_TASK flags together drop the back stack, so back does not return to settings.
     */
    private fun selfBan() {
        mOperationService.selfBanAndClearUserContext()
        // Relog
        val intent = Intent(requireContext(), DisconnectedHomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        activity?.finish()
    }

    /**
     * After confirmation, launches the end-session intent. The button is disabled so it cannot be
     * launched twice while waiting. The launcher's callback then calls selfBan whatever the
     * result.
     */
    private fun dissociate() {
        requireContext().showConfirmWarningDialog(R.string.DISSOCIATION_CONFIRM,
            R.string.DISSOCIATE, {
                logoutActivityResultLauncher.launch(
                    oauthService.getEndSessionRequestIntent(requireActivity())
                )
                binding.buttonDissociate.isEnabled = false
            })
    }

    /**
     * The request is sent without a listener and the local config is adjusted immediately. For
     * example, usedSpace 5 GB with binSpace 1 GB becomes usedSpace 4 GB and binSpace 0, which is
     * saved and redrawn.
     */
    private fun emptyBin() {
        requireContext().showConfirmWarningDialog(R.string.EMPTY_BIN_CONFIRMATION,
            R.string.DELETE, {
                mOperationService.emptyBin(null)
                // Update config
                val config = preferencesService.config
                config.usedSpace = config.usedSpace - config.binSpace
                config.binSpace = 0
                preferencesService.config = config
                updateStorage(config)
            })
    }

    private fun clearCache() {
        // Disabled until the background deletion completes; clearCacheDisk re-enables it.
        binding.buttonClearCache.isEnabled = false
        clearCacheDisk()
    }

    private fun clearCacheDisk() {
        // Clear cache
        doAsync {
            // Only files without a sync state are deleted; synced items' cached files stay.
            val cacheFiles = getCacheFiles(false)
            for (file in cacheFiles) {
                FileUtils.delete(file)
            }
            onComplete {
                // The deletion is not stopped when the view goes away, so its end may land after
                // onDestroyView.
                if (_binding == null) return@onComplete
                binding.buttonClearCache.isEnabled = true
                // Recomputes the size so the displayed value reflects the deletion.
                calculateCacheSize()
            }
        }
    }

    /**
     * The stored value is shown at once, and a stored value of -1 or below shows the loading text.
     * A background scan then replaces it and saves it for the next visit.
     */
    internal fun calculateCacheSize() {
        // Init cache size with cached value
        setCacheUsed(preferencesService.cacheUsed)
        // Calculate in a separated thread the current cache size
        futureCacheSize = doAsync {
                val cacheFiles = getCacheFiles(false)
                // Runs on the background thread; only the onComplete block touches preferences and
                // views.
                val cacheUsed = FileUtils.length(cacheFiles)
                onComplete {
                    preferencesService.cacheUsed = cacheUsed
                    setCacheUsed(cacheUsed)
                }
        }
    }

    private fun calculateSyncCacheSize() {
        // Init cacheSync size with cached value
        setCacheSyncUsed(preferencesService.cacheSyncUsed)
        // Calculate in a separated thread the current cache size
        futureSyncCacheSize = doAsync {
                // Same flow as calculateCacheSize, but for files of items that have a sync state.
                val cacheSyncFiles = getCacheFiles(true)
                val cacheSyncUsed = FileUtils.length(cacheSyncFiles)
                onComplete {
                    preferencesService.cacheSyncUsed = cacheSyncUsed
                    setCacheSyncUsed(cacheSyncUsed)
                }
        }
    }

    /**
     * Splits the private cache directory by whether a file's name, parsed as an integer, is in the
     * set of item ids with a sync state. sync=true returns those files and sync=false returns the
     * rest. For example, a file named "42" with 42 in itemIds is returned only for sync=true.
     * Names that are not integers are skipped in both cases, and a null listing gives an empty
     * list.
     */
    private fun getCacheFiles(sync: Boolean): List<File> {
        val syncedFiles: MutableList<File> = ArrayList()
        val itemIds = databaseService.itemIdsWithSyncState
        val cacheFiles = pathService.privateCacheDir.listFiles()
        if (cacheFiles != null) {
            for (file in cacheFiles) {
                try {
                    val synced = itemIds.contains(file.name.toInt())
                    if (synced && sync) {
                        syncedFiles.add(file)
                    } else if (!synced && !sync) {
                        syncedFiles.add(file)
                    }
                } catch (e: NumberFormatException) {
                    // Do nothing
                }
            }
        }
        return syncedFiles
    }

    /**
     * Called by the aggregator whenever transfer progress changes.
     */
    override fun onTransferProgress() {
        updateTransferCenterViews()
    }

    private fun updateTransferCenterViews() {
        val globalRemaining = transferCenterAgregator.globalRemaining()
        // The badge is hidden when nothing remains, but its text is still set to the count.
        binding.buttonTransferCenter.setBadgeVisible(globalRemaining > 0)
        binding.buttonTransferCenter.setBadgeText(globalRemaining.toString())
    }

    /**
     * Generate widget view according to cache size value.<br></br>
     *
     * @param cacheUsed None synced files size
     */
    internal fun setCacheUsed(cacheUsed: Long) {
        ShareBoxLogger.d(this, "setCacheUsed: $cacheUsed")
        // Values of -1 or below mean "not computed yet": the loading text shows and clearing is
        // blocked until a real size arrives.
        if (cacheUsed <= -1) {
            binding.buttonClearCache.isEnabled = false
            binding.infoCache.setValueText(R.string.LOADING)
        } else {
            binding.buttonClearCache.isEnabled = true
            binding.infoCache.setValueText(
                Formatter.formatFileSize(getActivity(), cacheUsed)
            )
        }
    }

    /**
     * Generate widget view according to cacheSync size value.<br></br>
     *
     * @param cacheSyncUsed Synced files size
     */
    internal fun setCacheSyncUsed(cacheSyncUsed: Long) {
        ShareBoxLogger.d(this, "setCacheSyncUsed: $cacheSyncUsed")
        // Same rule for synced files, without a button to toggle.
        if (cacheSyncUsed <= -1) {
            binding.infoFavorite.setValueText(R.string.LOADING)
        } else {
            binding.infoFavorite.setValueText(
                Formatter.formatFileSize(getActivity(), cacheSyncUsed)
            )
        }
    }

    /**
     * Handler called when the configuration is updated.
     *
     * @param config The new configuration values
     */
    private fun onConfigUpdated(config: Config) {
        // Persisted before display so the next view creation starts from this config.
        preferencesService.config = config
        updateConfig(config)
    }

    private fun updateAutoGalleryUploadState() {
        val instantUpload = preferencesService.instantUpload()
        binding.buttonAutoGalleryUpload.setState(
            if (instantUpload) R.string.ACTIVATED else R.string.DESACTIVATED,
            requireContext().getColorCompat(
                if (instantUpload) R.color.cloud else R.color.desactivated_setting
            )
        )
    }

    private fun updateInstantDeleteState() {
        // Read from the default shared preferences under the resource key, not through
        // preferencesService.
        val instantDeleteEnabled = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getBoolean(getString(R.string.key_instant_delete_enabled), false)
        binding.buttonAutoGalleryDelete.setState(
            if (instantDeleteEnabled) R.string.ACTIVATED else R.string.DESACTIVATED,
            requireContext().getColorCompat(
                if (instantDeleteEnabled) R.color.cloud else R.color.desactivated_setting
            )
        )
        // The delete row can only be opened while instant upload is on, which matches the
        // free-up-space dialog's message.
        binding.buttonAutoGalleryDelete.setEnabled(preferencesService.instantUpload())
    }

    private fun updatePinCodeState() {
        val hasPinCode = preferencesService.hasPinCode()
        binding.buttonPinCode.setState(
            if (hasPinCode) R.string.ACTIVATED else R.string.DESACTIVATED,
            requireContext().getColorCompat(
                if (hasPinCode) R.color.cloud else R.color.desactivated_setting
            )
        )
    }

    private fun updateConfig(config: Config) {
        binding.infoFirstname.setValueText(config.userFirstName)
        binding.infoEmail.setValueText(config.userMail)
        binding.infoLastname.setValueText(config.userLastName)
        updateStorage(config)
        // Shown as "v." followed by the app version name.
        binding.infoVersion.setValueText("v.${AndroidUtils.getVersionName(requireActivity())}")
    }

    private fun updateStorage(config: Config) {
        //init with maxSpace Value
        if (config.maxSpace < 0) {
            binding.infoStorage.setStorageMax(getString(R.string.UNLIMITED))
        } else {
            binding.infoStorage.setStorageMax(
                Formatter.formatFileSize(getActivity(), config.maxSpace)
            )
        }
        binding.infoStorage.setStorageUsed(
            getString(
                R.string.STORAGE_USED,
                Formatter.formatFileSize(getActivity(), config.usedSpace)
            )
        )

        // compute progress values of usedSpace relative to maxSpace
        // If maxSpace is negative (unlimited): no progress and no available legend
        if (config.maxSpace < 0) {
            // No quota to measure against, so fixed progress values are used and the available
            // legend is hidden.
            binding.infoStorage.setStorageProgress(1, 0, 0)
            binding.infoStorage.setLegendAvailableVisible(false)
        } else {
            val usedSpaceInPercent = FormatUtils.transformSizeToInts(
                config.maxSpace, config.usedSpace
            )
            // From the used-space conversion, index 0 is the progress value and index 1 the
            // maximum.
            val progressValue = usedSpaceInPercent[0]
            var maxProgressValue = usedSpaceInPercent[1]

            // compute progress value of binSpace
            var binSpaceInPercent = FormatUtils.transformSizeToInts(
                config.maxSpace, config.binSpace
            )[1]
            // Only index 1 of the bin conversion is used, and it is clamped so a negative result
            // counts as zero.
            if (binSpaceInPercent < 0) {
                binSpaceInPercent = 0
            }

            // get secondProgress value = usedspace minus binspace
            val secondProgressValue = maxProgressValue - binSpaceInPercent
            binding.infoStorage.setStorageProgress(
                progressValue, secondProgressValue, maxProgressValue
            )
            binding.infoStorage.setLegendDrawables(
                R.drawable.bg_storage_progressbar_default,
                14,
                R.drawable.bg_storage_progressbar_firstprogress,
                16,
                R.drawable.bg_storage_progressbar_secondprogress,
                16
            )
            binding.infoStorage.setLegendAvailableVisible(true)
            binding.infoStorage.setLegendAvailable(
                getString(
                    R.string.LEGEND_SPACE_AVAILABLE, Formatter.formatFileSize(
                        getActivity(),
                        kotlin.math.max(0L, config.maxSpace - config.usedSpace)
                    )
                )
            )
        }
        binding.infoStorage.setLegendBin(
            getString(R.string.LEGEND_SPACE_BIN, Formatter.formatFileSize(
                getActivity(), config.binSpace
            ))
        )
        // The used legend excludes the bin. For example, usedSpace 5 GB with binSpace 2 GB shows 3
        // GB.
        binding.infoStorage.setLegendUsed(
            getString(R.string.LEGEND_SPACE_USED, Formatter.formatFileSize(
                getActivity(), config.usedSpace - config.binSpace
            ))
        )
        // The bin legend and the empty-bin button appear only when the account uses a bin.
        binding.infoStorage.setLegendBinVisible(config.useBin)
        binding.buttonEmptyBin.setVisible(config.useBin)
    }

    /**
     * Throws when read outside the view lifecycle, which is why clearCacheDisk checks _binding
     * before touching views.
     */
    internal val binding get() = _binding!!
}
