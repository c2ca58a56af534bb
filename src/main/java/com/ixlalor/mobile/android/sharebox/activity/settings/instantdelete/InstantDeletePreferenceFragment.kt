/*
 * Drives the instant-delete settings screen: a switch that turns a scheduled job on or off and a
 * seek bar that sets a size threshold, plus a "clean up now" action. While the fragment is
 * resumed, a shared-preference listener watches both preferences, and a switch change schedules or
 * cancels InstantDeleteJobService. Clean-up runs through the presenter, which calls back into the
 * view methods to show the confirm dialog, its loading state, the system trash request and the
 * final snackbar. The presenter is built in onCreate, attached in onViewCreated and released in
 * onDestroyView.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.instantdelete

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.format.Formatter
import android.view.View
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreferenceCompat
import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication
import com.ixlalor.mobile.android.sharebox.activity.settings.instantdelete.cleanupstorage.CleanUpStorageContract
import com.ixlalor.mobile.android.sharebox.activity.settings.instantdelete.cleanupstorage.CleanUpStoragePresenterImpl
import com.ixlalor.mobile.android.sharebox.manager.uri
import com.ixlalor.mobile.android.sharebox.model.bean.InstantUploadFile
import com.ixlalor.mobile.android.sharebox.service.android.InstantDeleteJobService
import com.ixlalor.mobile.android.sharebox.ui.utils.handleWritingPermissionDenied
import com.ixlalor.mobile.android.sharebox.ui.utils.requestWriteExtStoragePermission
import com.ixlalor.mobile.android.sharebox.ui.utils.snackbar

class InstantDeletePreferenceFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener, CleanUpStorageContract.View {

    /**
     * Resolved on first access, which happens in onCreatePreferences after the XML has been added,
     * so the cached lookup finds the preference.
     */
    private val seekBar by lazy {
        preferenceScreen?.findPreference<SeekBarPreference>(getString(R.string.key_clean_from_size))
    }

    private lateinit var presenter: CleanUpStorageContract.Presenter

    private var freeUpSpaceDialog: AlertDialog? = null

    companion object {
        /**
         * Each seek bar step stands for 100 MiB; 100 * 1024 * 1024 = 104857600 fits in an Int
         * before it is widened to Long.
         */
        private const val ONE_HUNDRED_MEGABYTES = (100 * 1024 * 1024).toLong()
    }

    /**
     * Registered as a property initializer so it exists before the fragment starts, which the
     * Activity Result API requires; a grant continues the same path as a direct click.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            presenter.onCleanUpNowButtonClicked()
        } else {
            handleWritingPermissionDenied(requireActivity())
        }
    }

    /**
     * Seek bar value 3 gives 3 * 104857600 = 314572800 bytes, which Formatter renders as a short,
     * locale-aware size string.
     */
    private fun SeekBarPreference.formatSize(context: Context): String =
        Formatter.formatFileSize(context, value * ONE_HUNDRED_MEGABYTES)

    private val defaultSharedPreferences
        inline get() = PreferenceManager.getDefaultSharedPreferences(requireContext())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here so the presenter exists before onCreatePreferences and onViewCreated use
        // it.
        presenter = CleanUpStoragePresenterImpl(
            (requireContext().applicationContext as ShareBoxApplication).instantDeleteManager
        )
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preference_instant_delete)

        // The cast throws if the key is missing or not bound to a switch.
        val activeSwitch =
            preferenceScreen?.findPreference<Preference>(getString(R.string.key_instant_delete_enabled)) as SwitchPreferenceCompat

        seekBar?.apply {
            summary = seekBar?.formatSize(requireContext())
        }
        // The threshold can only be edited while instant delete is on.
        seekBar?.isEnabled = activeSwitch.isChecked

        preferenceScreen?.findPreference<Preference>(getString(R.string.key_clean_storage_now))?.apply {
            setOnPreferenceClickListener {
                // When the helper returns true and the fragment is still attached, clean-up starts
                // at once; otherwise the permission launcher's callback decides.
                if (requestWriteExtStoragePermission(
                        requireContext(),
                        requestPermissionLauncher
                    ) && isAdded
                ) {
                    presenter.onCleanUpNowButtonClicked()
                }
                // Returning true marks the click as handled.
                true
            }
        }
    }

    override fun onDestroyView() {
        presenter.onDestroy()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so preference changes made while the screen is paused neither
        // touch the UI nor reschedule the job.
        defaultSharedPreferences.unregisterOnSharedPreferenceChangeListener(
            this
        )
    }

    override fun onResume() {
        super.onResume()
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(
            this
        )
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == null) {
            return
        }
        // Keys for preferences not on this screen are ignored.
        val p: Preference = preferenceScreen?.findPreference<Preference>(key) ?: return

        // Dispatch is by preference type, so any switch on this screen drives the seek bar and the
        // job.
        if (p is SwitchPreferenceCompat) {
            seekBar?.isEnabled = p.isChecked
            if (p.isChecked) {
                InstantDeleteJobService.schedule(requireContext())
            } else {
                InstantDeleteJobService.cancel(requireContext())
            }
        } else if (p is SeekBarPreference) {
            p.summary = p.formatSize(requireContext())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onViewAttached(this)
    }

    /**
     * Holds the batch between launching the trash request and receiving its result.
     */
    private var filesMovingToTrash: List<InstantUploadFile>? = null

    @RequiresApi(Build.VERSION_CODES.R)
    override fun showTrashRequest(filesToTrash: List<InstantUploadFile>) {
        filesMovingToTrash = filesToTrash
        freeUpSpaceDialog?.dismiss()
        val resolver = requireContext().contentResolver
        // Files whose uri is null are left out of the trash request.
        val fileList = filesToTrash.mapNotNull { it.uri }
        // Passing true asks MediaStore to move the items to trash; the returned PendingIntent
        // shows the system consent screen.
        val finalIntent = MediaStore.createTrashRequest(resolver, fileList, true)
        val request = IntentSenderRequest.Builder(finalIntent.intentSender).build()
        trashRequestResultHandler.launch(request)
    }

    override fun showCleanUpStorageDialog(storage: Long) {
        // The positive listener is null here and set on the button after show(), because getButton
        // returns a button only once the dialog is shown, and a listener set directly on it keeps
        // the dialog from closing on tap.
        freeUpSpaceDialog = AlertDialog.Builder(requireContext(), 0)
            .setTitle(R.string.free_up_space_confirm_title)
            .setMessage(getString(R.string.free_up_space_confirm_subtitle, getString(R.string.APP_NAME)))
            .setPositiveButton(getString(R.string.free_up_space_confirm_positive, Formatter.formatFileSize(requireContext(), storage)), null)
            .setNegativeButton(R.string.LATER, null)
            .setOnDismissListener {
                // Clearing the reference makes later dismiss and progress calls do nothing.
                freeUpSpaceDialog = null
            }
            .create()
        freeUpSpaceDialog?.show()
        freeUpSpaceDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
            presenter.onCleanStorageConfirmationClicked()
        }
    }

    override fun showProgressView() {
        // A local copy lets the null check smart-cast for the lines below.
        val dialog = freeUpSpaceDialog
        if (dialog?.isShowing == true) {
            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.setText(R.string.LOADING)
            positiveButton.isEnabled = false
            // An empty listener replaces the one that would confirm again, so the dialog stays
            // open and ignores repeat taps while loading.
            positiveButton.setOnClickListener { }
        }
    }

    override fun showSuccessCleanUp() {
        freeUpSpaceDialog?.dismiss()
        snackbar(R.string.free_up_space_success)
    }

    override fun showEmptyCleanableStorage() {
        freeUpSpaceDialog?.dismiss()
        snackbar(R.string.free_up_space_empty)
    }

    /**
     * On a result other than RESULT_OK nothing happens and the stored batch stays as it is; on
     * RESULT_OK the batch saved in showTrashRequest goes to the presenter.
     */
    private val trashRequestResultHandler = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { activityResult ->
        if (activityResult?.resultCode != Activity.RESULT_OK) {
            // final user returned to the app without having removed the pending trash item
            return@registerForActivityResult
        }
        filesMovingToTrash?.let { presenter.onItemsPutToTrash(it) }
    }
}
