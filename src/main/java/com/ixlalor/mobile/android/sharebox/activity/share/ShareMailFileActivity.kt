/*
 * Collects the options for sharing selected items by mail and sends the share. The item ids, the
 * share creation type and the right-to-add flag come from the intent extras. If there is saved
 * state, its values replace those, and onSaveInstanceState writes all three back. Three switches
 * (secured, right-to-add, notification) show, hide or move their dependent views with animations.
 * On send, onShareSend checks the password, builds a ShareByMailFileCreation and starts an album
 * or item operation. On success it returns the recipients that lack a first or last name to the
 * caller.
 */
package com.ixlalor.mobile.android.sharebox.activity.share

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.core.graphics.drawable.DrawableCompat

import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.http.ErrorCodeUtils
import com.ixlalor.mobile.android.sharebox.model.bean.Share
import com.ixlalor.mobile.android.sharebox.model.bean.ShareByMailFileCreation
import com.ixlalor.mobile.android.sharebox.model.bean.ShareRecipient
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener
import com.ixlalor.mobile.android.sharebox.operation.core.Operation
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException
import com.ixlalor.mobile.android.sharebox.ui.drawable.LDrawable
import com.ixlalor.mobile.android.sharebox.ui.utils.getColorCompat
import com.ixlalor.mobile.android.sharebox.ui.utils.getDrawableCompat
import com.ixlalor.mobile.android.sharebox.ui.utils.snackbar
import com.ixlalor.mobile.android.sharebox.utils.AnimUtils
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils
import com.ixlalor.mobile.android.sharebox.utils.UIUtils

class ShareMailFileActivity : ShareMailActivity() {

    /**
     * Layout and text resource ids required by the parent ShareMailActivity, which declares these
     * properties.
     */
    override val layoutResId: Int = R.layout.activity_share_mail_file
    override val bodyResId: Int = R.string.SHARE_MAIL_BODY
    override val subjectResId: Int = R.string.SHARE_MAIL_SUBJECT


    /**
     * Focuses the password field and shows the keyboard once the secured views are faded in.
     */
    private val securedViewsOnFadeInListener = object : AnimatorListenerAdapter() {
        // Runs only when the secured switch is turned on, because that is the only fadeIn call
        // given this listener; it focuses the password field only after the fade has finished.
        override fun onAnimationEnd(animation: Animator) {
            binding.editTextSharePassword.requestFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.editTextSharePassword, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    //==============================================================================================
    // Extras
    //==============================================================================================
    /**
     * Extras and saved state keys.
     */
    companion object {
        /**
         * Keys the caller uses in the launch intent; EXTRA_RECIPIENTS_TO_FILL is the only one used
         * in the result intent.
         */
        const val EXTRA_SELECTED_ITEM_IDS = "EXTRA_SELECTED_ITEM_IDS"
        const val EXTRA_SHARE_CREATION_TYPE = "EXTRA_SHARE_CREATION_TYPE"
        const val EXTRA_SHOW_RIGHTTOADD = "EXTRA_SHOW_RIGHTTOADD"
        const val EXTRA_RECIPIENTS_TO_FILL = "EXTRA_RECIPIENTS_TO_FILL"

        /**
         * Keys used only in the saved-state bundle; they differ from the extra keys, so the two
         * sources never mix.
         */
        const val BUNDLE_SELECTED_ITEM_IDS = "selectedItemIds"
        const val BUNDLE_SHARE_CREATION_TYPE = "shareCreationType"
        const val BUNDLE_SHOW_RIGHTTOADD = "showRightToAdd"
    }

    //==============================================================================================
    // Member variables
    //==============================================================================================
    private var selectedItemIds: ArrayList<Int>? = null
    /**
     * Stored as an enum but carried as its name string in both extras and bundle. It stays null
     * when neither source holds it, and then onShareSend starts no operation.
     */
    private var shareByMailCreationType: ShareByMailFileCreation.ShareByMailCreationType? = null
    /**
     * False by default, which hides the right-to-add switch and leaves its listener unset.
     */
    private var showRightToAdd: Boolean = false

    /**
     * Extras are read before saved state so restored values override the launch intent. The views
     * are set up last because initializeSwitchRightToAdd reads showRightToAdd.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // extras
        injectExtras()
        // savedInstanceState
        restoreSavedInstanceState(savedInstanceState)
        // views
        initializeSharePassword()
        initializeSwitchSecured()
        initializeSwitchRightToAdd()
        initializeSwitchNotification()
    }

    /**
     * Read the values passed in the intent extras.
     */
    private fun injectExtras() {
        intent.extras?.let { extras ->
            if (extras.containsKey(EXTRA_SELECTED_ITEM_IDS)) {
                selectedItemIds = extras.getIntegerArrayList(EXTRA_SELECTED_ITEM_IDS)
            }
            if (extras.containsKey(EXTRA_SHARE_CREATION_TYPE)) {
                // valueOf throws IllegalArgumentException if the string does not match a constant
                // name; a null string leaves the field null.
                shareByMailCreationType = extras.getString(EXTRA_SHARE_CREATION_TYPE)?.let {
                    ShareByMailFileCreation.ShareByMailCreationType.valueOf(it)
                }
            }
            if (extras.containsKey(EXTRA_SHOW_RIGHTTOADD)) {
                // Without the key the field keeps its default of false.
                showRightToAdd = extras.getBoolean(EXTRA_SHOW_RIGHTTOADD)
            }
        }
    }

    /**
     * Restore {@link Activity} state.
     *
     * Restore {@link Activity} state according to data of the savedInstanceState Bundle.
     *
     * @param savedInstanceState Saved state
     */
    private fun restoreSavedInstanceState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            return
        }
        // Assigned without a key check; a missing key gives null or false. onSaveInstanceState
        // always writes all three keys, so a bundle it produced has them.
        selectedItemIds = savedInstanceState.getIntegerArrayList(BUNDLE_SELECTED_ITEM_IDS)
        shareByMailCreationType = savedInstanceState.getString(BUNDLE_SHARE_CREATION_TYPE)?.let {
            ShareByMailFileCreation.ShareByMailCreationType.valueOf(it)
        }
        showRightToAdd = savedInstanceState.getBoolean(BUNDLE_SHOW_RIGHTTOADD)
    }

    /**
     * Initialize views of share password.
     */
    private fun initializeSharePassword() {
        // Sets the password views to match the switch before any listener is attached. Alpha 0
        // hides the views while they keep their layout space, which the fade animations depend on.
        if (binding.switchSecured.isChecked) {
            binding.editTextSharePassword.isEnabled = true
            binding.editTextSharePassword.alpha = 1.0f
            binding.textViewSharePasswordExp.alpha = 1.0f
        } else {
            binding.editTextSharePassword.isEnabled = false
            binding.editTextSharePassword.alpha = 0.0f
            binding.textViewSharePasswordExp.alpha = 0.0f
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)

        bundle.putIntegerArrayList(BUNDLE_SELECTED_ITEM_IDS, selectedItemIds)
        // Saved by name so that valueOf in restoreSavedInstanceState can rebuild the enum.
        bundle.putString(BUNDLE_SHARE_CREATION_TYPE, shareByMailCreationType?.name)
        bundle.putBoolean(BUNDLE_SHOW_RIGHTTOADD, showRightToAdd)
    }

    /**
     * Initialize views of the switch secured.
     */
    private fun initializeSwitchSecured() {
        // mutate() gives this drawable its own state, so the tint does not change other uses of
        // the same resource.
        val icSwitchSecured = getDrawableCompat(R.drawable.ic_share_secured_option_g)
            .mutate()
        DrawableCompat.setTint(icSwitchSecured, getColorCompat(R.color.share))
        binding.switchSecured.setCompoundDrawablesWithIntrinsicBounds(icSwitchSecured, null, null, null)
        binding.switchSecured.setOnCheckedChangeListener { _, isChecked ->
            binding.editTextSharePassword.isEnabled = isChecked
            if (isChecked) {
                // Scrolls so the bottom of the explanation text sits at the bottom of the
                // viewport. For example, a bottom of 1200 with a scroll view height of 800 scrolls
                // to 400.
                binding.scrollView.smoothScrollTo(0,
                                                  binding.textViewSharePasswordExp.bottom - binding.scrollView.height)
                AnimUtils.fadeIn(securedViewsOnFadeInListener,
                                 binding.editTextSharePassword,
                                 binding.textViewSharePasswordExp)
            } else {
                // Scrolls back so the switch itself ends at the bottom of the viewport once the
                // password views fade away.
                binding.scrollView.smoothScrollTo(0,
                                                  binding.switchSecured.bottom - binding.scrollView.height)
                AnimUtils.fadeOut(binding.editTextSharePassword, binding.textViewSharePasswordExp)
            }
        }
    }

    /**
     * Initialize views of the switch right to add.
     */
    private fun initializeSwitchRightToAdd() {
        // Switch RightToAdd
        val icSwitchRightToAdd = getDrawableCompat(R.drawable.ic_contact_righttoadd_g).mutate()
        DrawableCompat.setTint(icSwitchRightToAdd, getColorCompat(R.color.share))
        binding.switchRightToAdd.setCompoundDrawablesWithIntrinsicBounds(icSwitchRightToAdd, null, null, null)
        binding.switchRightToAdd.visibility = if (showRightToAdd) View.VISIBLE else View.GONE
        // Switch Notification
        binding.layoutNotification.alpha = 0f
        // The secured layout starts shifted up by one list item height, over the space of the
        // notification layout, which is hidden with alpha 0.
        binding.layoutSecured.translationY = -resources.getDimension(R.dimen.listPreferredItemHeight)
        // The listener is only attached when the switch is visible.
        if (showRightToAdd) {
            binding.switchRightToAdd.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    binding.layoutSecured.animate().translationY(0f).start()
                    AnimUtils.fadeIn(binding.layoutNotification)
                } else {
                    // Moves the secured layout up by the measured notification height, matching
                    // the initial shift only if that height equals listPreferredItemHeight.
                    binding.layoutSecured.animate().translationY(-binding.layoutNotification.height.toFloat()).start()
                    AnimUtils.fadeOut(binding.layoutNotification)
                }
            }
        }
    }

    /**
     * Initialize views of the switch notification.
     */
    private fun initializeSwitchNotification() {
        // Posting defers this until the view's message queue runs, after onCreate returns. Index 0
        // is the left drawable, whose bounds were set by setCompoundDrawablesWithIntrinsicBounds.
        binding.switchNotification.post {
            // reuse the bounds of the left drawable of the right-to-add switch
            val bounds = binding.switchRightToAdd.compoundDrawables[0].bounds
            // The second argument is 1dp in pixels; for example, density 3.0 gives 3.
            val drawable: Drawable = LDrawable(getColorCompat(R.color.share),
                                               (1f * resources.displayMetrics.density).toInt())
            drawable.bounds = bounds
            // setCompoundDrawables uses the drawable's own bounds, so copying them gives this icon
            // the same size as the right-to-add icon.
            binding.switchNotification.setCompoundDrawables(drawable, null, null, null)
        }
    }

    /**
     * Return the list of recipient to fill.
     *
     * @param recipients All recipients of the component
     * @return List of recipient to fill
     */
    private fun getRecipientToFill(recipients: ArrayList<ShareRecipient>): ArrayList<ShareRecipient> {
        // Keeps a recipient if either name is null or empty, since TextUtils.isEmpty is true for
        // both. For example, firstName "Ann" with lastName null is kept.
        return recipients.filterTo(ArrayList()) { recipient ->
            TextUtils.isEmpty(recipient.firstName) || TextUtils.isEmpty(recipient.lastName)
        }
    }

    /**
     * Operation to proceed when the share button is clicked.
     */
    override fun onShareSend() {

        val isSecured = binding.switchSecured.isChecked

        // Only a secured share needs a password. The method returns before the waiting popup is
        // shown, so nothing needs hiding.
        if (isSecured
                && binding.editTextSharePassword.text.isEmpty()) {
            findViewById<View>(android.R.id.content).snackbar(R.string.SHARE_BY_MAIL_NO_PASSWORD)
            return
        }

        val creation = ShareByMailFileCreation()
        creation.isSecured = isSecured
        creation.itemIds = selectedItemIds
        creation.msgBody = UIUtils.getText(binding.editTextBody)
        creation.msgTitle = UIUtils.getText(binding.editTextSubject)
        creation.shareRecipients = recipientAdapter.list
        // Null for an unsecured share, even if text was typed before the switch was turned off.
        creation.password = if (isSecured) UIUtils.getText(binding.editTextSharePassword) else null
        creation.isWritable = binding.switchRightToAdd.isChecked
        creation.notify = binding.switchNotification.isChecked

        // Hidden again in operationTerminated of the listener below.
        PopupUtils.waiting(this, R.string.SENDING_SHARE_MAIL)
        val sharePerformOperationResultListener = object : BaseOperationResultListener<Share>() {

            override fun operationFailedDetailed(operation: Operation,
                                                 operationException: OperationException,
                                                 error: ErrorCodeUtils.ErrorCode) {
                super.operationFailedDetailed(operation,
                                              operationException,
                                              error)
                // The snackbar is shown only when warning returns false.
                if (!advPopupManager.warning(this@ShareMailFileActivity, error)) {
                    findViewById<View>(android.R.id.content).snackbar(R.string.SHARE_BY_MAIL_FAILED)
                }
            }

            override fun operationTerminated(operation: Operation) {
                PopupUtils.hideWaiting(this@ShareMailFileActivity)
            }

            override fun operationFinished(operation: Operation, result: Share) {
                super.operationFinished(operation, result)
                val intent = Intent()
                val recipients = recipientAdapter.list
                // The caller gets the recipients that lack a first or last name.
                intent.putExtra(EXTRA_RECIPIENTS_TO_FILL, getRecipientToFill(recipients))
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        // A null creation type falls to the else branch, and no operation is started.
        when (shareByMailCreationType) {
            ShareByMailFileCreation.ShareByMailCreationType.ALBUM -> operationService.shareAlbumByMail(creation,
                                                                                                       sharePerformOperationResultListener)
            ShareByMailFileCreation.ShareByMailCreationType.ITEM  -> operationService.shareItemByMail(creation,
                                                                                                     sharePerformOperationResultListener)
            else                                                  -> {}
        }
    }
}
