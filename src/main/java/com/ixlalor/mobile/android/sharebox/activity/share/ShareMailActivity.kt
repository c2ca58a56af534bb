/*
 * Base screen for composing a share-by-mail message, where subclasses supply the subject and body
 * string resources and override onShareSend to do the sending. onCreate binds the application
 * services, restores contacts and recipient tokens from the saved bundle, inflates the binding,
 * then sets up the token field and the mail texts. Recipients arrive three ways: from the
 * autocomplete contact list loaded by an operation, from the system contact picker behind a
 * permission request, and from the email chooser dialog callback. All three go through
 * addRecipientIfNotExists, which rejects duplicates. The token adapter's change listener keeps the
 * search list in step by dropping added addresses and restoring removed ones.
 */
package com.ixlalor.mobile.android.sharebox.activity.share

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.activity.result.contract.ActivityResultContracts
import com.ixlalor.mobile.android.sharebox.R
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity
import com.ixlalor.mobile.android.sharebox.adapter.SearchContactAdapter
import com.ixlalor.mobile.android.sharebox.databinding.ActivityShareMailFileBinding
import com.ixlalor.mobile.android.sharebox.model.bean.SBContact
import com.ixlalor.mobile.android.sharebox.model.bean.ShareRecipient
import com.ixlalor.mobile.android.sharebox.model.utils.ShareUtils
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener
import com.ixlalor.mobile.android.sharebox.operation.OperationService
import com.ixlalor.mobile.android.sharebox.operation.core.Operation
import com.ixlalor.mobile.android.sharebox.service.AdvPopupManager
import com.ixlalor.mobile.android.sharebox.service.Configuration
import com.ixlalor.mobile.android.sharebox.service.PreferencesService
import com.ixlalor.mobile.android.sharebox.ui.dialog.ChooseEmailDialogFragment
import com.ixlalor.mobile.android.sharebox.ui.token.ShareRecipientTokenAdapter
import com.ixlalor.mobile.android.sharebox.ui.utils.closeKeyboard
import com.ixlalor.mobile.android.sharebox.ui.utils.handleReadContactsPermissionDenied
import com.ixlalor.mobile.android.sharebox.ui.utils.longSnackbar
import com.ixlalor.mobile.android.sharebox.ui.utils.requestReadContactPermission
import com.ixlalor.mobile.android.sharebox.ui.utils.snackbar
import com.ixlalor.mobile.android.sharebox.utils.UIUtils

/**
 * Lint's unregistered-activity warning is suppressed because this class is abstract and cannot
 * itself be launched.
 */
@SuppressLint("Registered")
abstract class ShareMailActivity : BaseShareboxActivity(),
    ChooseEmailDialogFragment.OnEmailChoosenDialogCallback {

    companion object {
        /**
         * Keys under which the loaded contacts and current recipient tokens are saved across
         * recreation.
         */
        const val BUNDLE_CONTACTS = "contacts"
        const val BUNDLE_RECIPIENT_TOKENS = "recipientTokens"
    }

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var binding: ActivityShareMailFileBinding

    protected lateinit var advPopupManager: AdvPopupManager

    protected lateinit var configuration: Configuration

    /**
     * Null until fetched or restored; a null value makes initializeTokenEditText start a contact
     * fetch.
     */
    private var contacts: ArrayList<SBContact>? = null
    private var emailChooserDialog: AlertDialog? = null
    /**
     * Kept so onDestroy can cancel the fetch; stays null when contacts came from the saved bundle.
     */
    private var getContactOperation: Operation? = null

    protected lateinit var operationService: OperationService

    /**
     * When this or its config is null, a null user name is passed into the subject and body format
     * strings.
     */
    private var preferencesService: PreferencesService? = null

    protected lateinit var recipientAdapter: ShareRecipientTokenAdapter
    /**
     * Tokens restored from the bundle and handed to the adapter at construction; refreshed from
     * the adapter just before saving state.
     */
    private var recipientTokens: ArrayList<ShareRecipient>? = null
    private var searchContactAdapter: SearchContactAdapter? = null

    /**
     * A null uri means the picker was dismissed without a choice; a picked contact with no email
     * is ignored.
     */
    private val getContactsLauncher =
        registerForActivityResult(ActivityResultContracts.PickContact()) { uri ->
            if (uri == null) return@registerForActivityResult

            ShareUtils.onPickPhoneContactResult(this, uri)?.let { recipient ->
                if (!TextUtils.isEmpty(recipient.email)) {
                    addRecipientIfNotExists(recipient)
                }
            }
        }

    /**
     * On grant the contact picker opens straight away, so the user does not have to tap the button
     * again.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (!isGranted) {
                handleReadContactsPermissionDenied(this)
                return@registerForActivityResult
            }

            getContactsLauncher.launch(null)
        }

    /**
     * Format string that receives the user name as its argument, as does the subject.
     */
    @get:StringRes
    abstract val bodyResId: Int

    @get:LayoutRes
    abstract val layoutResId: Int

    @get:StringRes
    abstract val subjectResId: Int

    /**
     * Add recipient to the recipient list if this recipient was not already added
     *
     * @param shareRecipient the recipient to be added
     */
    private fun addRecipientIfNotExists(shareRecipient: ShareRecipient) {
        // Duplicate detection relies on ShareRecipient's equality; a duplicate only produces a
        // snackbar.
        if (recipientAdapter.list.contains(shareRecipient)) {
            val root = findViewById<View>(android.R.id.content)
            root.snackbar(R.string.RECIPIENT_ALREADY_ADDED)
        } else {
            recipientAdapter.add(shareRecipient)
        }
    }

    /**
     * Must run before initializeTokenEditText, which calls operationService.
     */
    private fun bindServices() {
        val application = shareBoxApplication

        operationService = application.operationService
        advPopupManager = application.advPopupManager
        preferencesService = application.preferencesService
        configuration = application.configuration
    }

    private fun buttonSend() {
        // Editing is stopped before the count check so the check sees the field's final state.
        binding.editTextToken.stopEditing()

        // With no recipients the user gets a long snackbar and onShareSend is not called.
        if (recipientAdapter.count <= 0) {
            val root = findViewById<View>(android.R.id.content)
            root.longSnackbar(R.string.SHARE_BY_MAIL_NO_RECIPIENT)
            return
        }

        onShareSend()
    }

    private fun dismissEmailChooserDialog() {
        emailChooserDialog?.dismiss()
        emailChooserDialog = null
    }

    /**
     * Update the mail's texts
     */
    private fun initializeMailTexts() {
        val config = preferencesService?.config
        binding.editTextBody.setText(getString(bodyResId, config?.userName))
        binding.editTextSubject.setText(getString(subjectResId, config?.userName))
    }

    /**
     * Initialize recipient edit text
     */
    private fun initializeTokenEditText() {
        // Typing a comma, semicolon or space separates one recipient token from the next.
        binding.editTextToken.setDelimiters(',', ';', ' ')
        binding.editTextToken.setHint(R.string.RECIPIENTS)
        val autoCompleteTextView = binding.editTextToken.editText as AutoCompleteTextView
        // The suggestion dropdown is two preferred list-item heights tall, so for an item height
        // of 48 it is 96.
        autoCompleteTextView.dropDownHeight = (UIUtils.getListPreferredItemHeight(this) * 2).toInt()

        // Initialize ShareRecipient adapter
        recipientAdapter = ShareRecipientTokenAdapter(this, recipientTokens, 99)
        binding.editTextToken.setAdapter(recipientAdapter)

        // Add contact list
        if (binding.editTextToken.isAutocomplete) {
            // Request contacts list if needed
            if (contacts == null) {
                // The result is copied into an ArrayList so it can be stored with
                // putParcelableArrayList.
                getContactOperation = operationService.getContact(object :
                    BaseOperationResultListener<List<SBContact>>() {
                    override fun operationFinished(operation: Operation, contacts: List<SBContact>) {
                        this@ShareMailActivity.contacts = ArrayList(contacts)
                        onSearchContactLoaded()
                    }
                })
            } else {
                // Restored contacts are reused without another fetch.
                onSearchContactLoaded()
            }
        }
    }

    private fun onMenuHome() {
        closeKeyboard()
        // Leaving through the home button reports a cancelled result to the caller.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Initialize an autocomplete text view on a search contact
     */
    private fun onSearchContactLoaded() {
        val view = binding.editTextToken.editText as AutoCompleteTextView

        // Register adapter
        searchContactAdapter = SearchContactAdapter(this, contacts)
        view.setAdapter(searchContactAdapter)
        // Posted so it runs once the view is attached; a restored non-blank query reopens its
        // suggestions.
        view.post {
            val text = view.text
            if (!text.isBlank()) {
                view.showDropDown()
            }
        }

        // The picked suggestion becomes a recipient and the query text is cleared for the next
        // entry.
        view.setOnItemClickListener { _: AdapterView<*>?, _: View?, i: Int, _: Long ->
            val recipient: ShareRecipient = ShareUtils.toShareRecipient(searchContactAdapter?.getItem(i))
            addRecipientIfNotExists(recipient)
            view.setText(null)
        }

        // Set add/remove a token callback
        recipientAdapter.setOnShareRecipientsHasChangedListener { recipient, add ->
            if (add) {
                // An added recipient's address leaves the suggestions, and a removed one returns
                // as a new SBContact built from its names and email.
                searchContactAdapter?.remove(recipient.email)
            } else {
                searchContactAdapter?.add(
                    SBContact(
                        recipient.firstName,
                        recipient.lastName,
                        recipient.email
                    )
                )
            }
        }
    }

    /*
     * Activity lifecycle
     */

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.share_mail_activity_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cleanup mail chooser stuff
        dismissEmailChooserDialog()

        // getContactOperation is null when contacts were restored, and that null is passed to
        // cancelOperation as it stands.
        operationService.cancelOperation(getContactOperation)
    }

    /**
     * Chooser dialog picks go through the same duplicate check as the other recipient sources.
     */
    override fun onEmailChosen(shareRecipient: ShareRecipient) {
        addRecipientIfNotExists(shareRecipient)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Items not handled here return false so other handlers can process them.
        return when (item.itemId) {
            android.R.id.home -> {
                onMenuHome()
                true
            }
            R.id.menuSend -> {
                buttonSend()
                true
            }
            else -> false
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        // The tokens are captured from the adapter first so the saved list matches what is on
        // screen.
        recipientTokens = ArrayList(recipientAdapter.tokens)

        super.onSaveInstanceState(bundle)

        bundle.putParcelableArrayList(BUNDLE_CONTACTS, contacts)
        bundle.putParcelableArrayList(BUNDLE_RECIPIENT_TOKENS, recipientTokens)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize services
        bindServices()

        // Restoring happens before initializeTokenEditText so the restored tokens and contacts
        // reach the adapters.
        if (savedInstanceState != null) {
            // Retrieve data
            contacts = savedInstanceState.getParcelableArrayList(BUNDLE_CONTACTS)
            recipientTokens = savedInstanceState.getParcelableArrayList(BUNDLE_RECIPIENT_TOKENS)
        }

        binding = ActivityShareMailFileBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // Initialize view UI
        if (!UIUtils.isPhoneDevice(this)) {
            UIUtils.resizePopupWindow(window, applicationContext)
        }
        // When requestReadContactPermission returns false the picker is not opened here; the
        // permission launcher opens it once access is granted.
        binding.buttonPickContact.setOnClickListener { _ ->
            if (!requestReadContactPermission(this, requestPermissionLauncher)) return@setOnClickListener
            getContactsLauncher.launch(null)
        }
        // The token field is set up before the mail texts, and both need the services bound above.
        initializeTokenEditText()
        initializeMailTexts()

        val actionBar = supportActionBar
        // With no action bar the title and up navigation are skipped.
        if (actionBar != null) {
            actionBar.setTitle(R.string.SHARE_BY_MAIL)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Hook for subclasses, reached only from buttonSend when at least one recipient exists; it
     * does nothing by default.
     */
    protected open fun onShareSend() {}
}
