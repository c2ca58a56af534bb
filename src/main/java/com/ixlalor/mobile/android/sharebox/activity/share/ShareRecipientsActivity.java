/*
 * Shows and edits the recipients of one Share, which arrives as a parcelable extra; without it the
 * activity finishes at once. onCreate sizes the window on non-phone devices and fills a
 * ShareRecipientsAdapter with the share's recipients. Recipients can come from the contact picker,
 * the manual-entry dialog or the email chooser callback, and every one goes through
 * addRecipientIfNotExists. That method skips duplicate emails, adds the rest through
 * OperationService, and replaces the list with the one the server returns. Deletion runs from the
 * adapter's delete button through a confirm dialog to a delete request, and after each list change
 * invalidateOptionsMenu re-evaluates whether resend is enabled.
 */
package com.ixlalor.mobile.android.sharebox.activity.share;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;
import com.ixlalor.mobile.android.sharebox.http.ErrorCodeUtils;
import com.ixlalor.mobile.android.sharebox.model.bean.Share;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareRecipient;
import com.ixlalor.mobile.android.sharebox.model.utils.ShareUtils;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.service.AdvPopupManager;
import com.ixlalor.mobile.android.sharebox.ui.dialog.ChooseEmailDialogFragment;
import com.ixlalor.mobile.android.sharebox.ui.dialog.PickShareRecipientDialogFragment;
import com.ixlalor.mobile.android.sharebox.ui.utils.DesignSnackbarKt;
import com.ixlalor.mobile.android.sharebox.ui.utils.DialogsKt;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

import java.util.List;

import kotlin.Unit;

public class ShareRecipientsActivity extends BaseShareboxActivity
        implements ChooseEmailDialogFragment.OnEmailChoosenDialogCallback,
        PickShareRecipientDialogFragment.OnShareRecipientPickedCallback,
        ShareRecipientsAdapter.ShareRecipientActionsListener {
    /**
     * Intent extra key for the Share parcelable; when it is absent, onCreate finishes the activity
     * before building any views.
     */
    public final static String EXTRA_SHARE = "EXTRA_SHARE";

    private AdvPopupManager mAdvPopupManager;

    private OperationService mOperationService;

    private Share mShare;

    /**
     * Handles are kept so the requests can be cancelled: a running resend is cancelled before a
     * new one starts, and a running add is cancelled in onDestroy.
     */
    private Operation mResendShareMailOperation, mAddShareRecipientOperation;

    private ListView mListViewRecipients;

    private ShareRecipientsAdapter mRecipientAdapter;

    /**
     * Registered in the constructor because result launchers must be registered before the
     * activity is started; that is also why the field can be final.
     */
    private final ActivityResultLauncher<Void> getContactsLauncher;

    /**
     * Required empty constructor.
     */
    public ShareRecipientsActivity() {
        super();

        getContactsLauncher = registerForActivityResult(
                new ActivityResultContracts.PickContact(),
                result -> {
                    // PickContact delivers a null Uri when the picker is dismissed without a
                    // choice.
                    if (result == null) return; // User cancelled

                    // The picked contact is turned into a ShareRecipient and goes through the same
                    // duplicate check and add request as the other sources.
                    addRecipientIfNotExists(ShareUtils.onPickPhoneContactResult(this, result));
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs after the early finish in onCreate; bindServices has run by then, so
        // mOperationService is already set.
        mOperationService.cancelOperation(mAddShareRecipientOperation);
    }

    @Override
    public void onEmailChosen(ShareRecipient recipient) {
        addRecipientIfNotExists(recipient);
    }

    @Override
    public void onShareRecipientPicked(ShareRecipient recipient) {
        addRecipientIfNotExists(recipient);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Services are bound before the extras check so that onDestroy still has an
        // OperationService if the activity finishes early.
        bindServices();
        injectExtras();
        // The method returns here before setContentView, so on this path no views or adapter are
        // created.
        if (mShare == null) {
            finish();

            return;
        }

        // On larger screens the window is sized like a dialog. Example: on a 1200x1900 display the
        // 90% limit is 1080; if the converted 450 value is 675, the window becomes 675 wide and
        // 1235 (65% of 1900) tall. Otherwise the window takes the full display size.
        if (!UIUtils.isPhoneDevice(ShareRecipientsActivity.this)) {
            final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();

            final int dialogWidthPixels = UIUtils.pixelToDp(ShareRecipientsActivity.this, 450);
            if (dialogWidthPixels < (int) ((double) display.getWidth() * 0.9)) {
                getWindow().setLayout(dialogWidthPixels,
                        (int) ((double) display.getHeight() * 0.65));
            } else {
                getWindow().setLayout(display.getWidth(), display.getHeight());
            }
        }

        setContentView(R.layout.activity_share_recipients);

        // Order matters: setupEmptyView and initializeListViewRecipients both use the ListView
        // that bindViews looks up.
        bindViews();
        setupEmptyView();
        initializeListViewRecipients();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.share_recipients_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Items the base activity handles take priority over this screen's own menu actions.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        final int id = item.getItemId();
        if (id == R.id.menuResend) {
            resendShare(mShare);

            return true;
        } else if (id == R.id.menu_add_from_addressbook) {
            pickContact();

            return true;
        } else if (id == R.id.menu_add_manually) {
            addManually();

            return true;
        } else if (id == android.R.id.home) {
            finish();

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuResend = menu.findItem(R.id.menuResend);
        // Resend is disabled while the list is empty; add and delete call invalidateOptionsMenu so
        // this check runs again.
        menuResend.setEnabled(!mRecipientAdapter.isEmpty());
        return super.onPrepareOptionsMenu(menu);
    }

    private void addManually() {
        PickShareRecipientDialogFragment.newInstance().show(getSupportFragmentManager(),
                "add_recipient_manually");
    }

    /**
     * Duplicates are detected by email only; for a duplicate, a toast is shown and no request is
     * sent. Otherwise a waiting popup covers the request, and operationTerminated hides it.
     */
    private void addRecipientIfNotExists(final ShareRecipient recipient) {
        // check if this shareRecipient hasn't already added
        if (mRecipientAdapter.containsEmail(recipient)) {
            PopupUtils.showToast(ShareRecipientsActivity.this, R.string.RECIPIENT_ALREADY_ADDED);
        } else {
            PopupUtils.waiting(ShareRecipientsActivity.this);

            mAddShareRecipientOperation = mOperationService.addShareRecipient(mShare.id, recipient,
                    new BaseOperationResultListener<List<ShareRecipient>>() {
                        @Override
                        public void operationTerminated(final Operation op) {
                            super.operationTerminated(op);
                            PopupUtils.hideWaiting(ShareRecipientsActivity.this);
                        }

                        @Override
                        public void operationFinished(final Operation op,
                                final List<ShareRecipient> result) {
                            super.operationFinished(op, result);
                            // A null result is reported as a failed add. A non-null result is the
                            // server's full recipient list, so it replaces the adapter contents
                            // instead of appending to them.
                            if (result != null) {
                                // replace the list with the returned recipients
                                mRecipientAdapter.populate(result);

                                invalidateOptionsMenu();
                            } else {
                                PopupUtils.showToast(ShareRecipientsActivity.this,
                                        R.string.ERROR_ADD_SHARE_RECIPIENTS);
                            }
                        }
                    });
        }
    }

    private void bindServices() {
        final ShareBoxApplication app = getShareBoxApplication();
        mOperationService = app.getOperationService();

        mAdvPopupManager = app.getAdvPopupManager();
    }

    private void bindViews() {
        mListViewRecipients = (ListView) findView(R.id.listViewRecipients);
    }

    private void initializeListViewRecipients() {
        // The listener is set before populate, so every row bound from the first list can forward
        // delete clicks.
        mRecipientAdapter = new ShareRecipientsAdapter(this);

        mListViewRecipients.setAdapter(mRecipientAdapter);
        mRecipientAdapter.setShareRecipientActionsListener(this);
        mRecipientAdapter.populate(mShare.recipients);
    }

    private void injectExtras() {
        final Bundle extras = getIntent().getExtras();
        // mShare stays null when the extra is missing, and onCreate checks for that.
        if (extras != null && extras.containsKey(EXTRA_SHARE)) {
            mShare = extras.getParcelable(EXTRA_SHARE);
        }
    }

    /**
     * On a true result, the recipient is removed from the adapter directly instead of reloading
     * the list; on a false result, a generic snackbar is shown.
     */
    private void onConfirmDeleteShareRecipient(final ShareRecipient shareRecipient) {
        PopupUtils.waiting(this);
        mOperationService.deleteShareRecipient(mShare.id, shareRecipient,
                new BaseOperationResultListener<Boolean>() {
                    @Override
                    public void operationTerminated(final Operation op) {
                        PopupUtils.hideWaiting(ShareRecipientsActivity.this);
                    }

                    @Override
                    public void operationFinished(final Operation op, final Boolean result) {
                        super.operationFinished(op, result);
                        if (result) {
                            mRecipientAdapter.remove(shareRecipient);

                            invalidateOptionsMenu();
                        } else {
                            DesignSnackbarKt.snackbar(
                                    findViewById(android.R.id.content),
                                    R.string.ERROR_DEFAULT
                            );
                        }
                    }
                });
    }

    @Override
    public void onDeleteShareRecipient(ShareRecipient recipient) {
        // The warning text is formatted with the recipient's display name. Only the confirm action
        // triggers the delete request, and it returns Unit.INSTANCE because the callback is a
        // Kotlin function type.
        DialogsKt.showConfirmWarningDialog(
                this,
                getString(R.string.CONFIRM_DELETE_SHARE_RECIPIENT_FORMAT,
                        ShareUtils.getRecipientName(recipient)),
                R.string.REMOVE,
                actionIntent -> {
                    onConfirmDeleteShareRecipient(recipient);
                    return Unit.INSTANCE;
                },
                null,
                null
        );
    }

    private void pickContact() {
        // PickContact takes no input, so null is passed.
        getContactsLauncher.launch(null);
    }

    /**
     * Replaces the first "+" in the empty-list text with a 28dp add icon tinted grey. Example:
     * "Tap + to add" has the "+" at index 4, so the ImageSpan covers 4 to 5. If the text has no
     * "+", it is shown unchanged.
     */
    private void setupEmptyView() {
        TextView emptyText = (TextView) findView(R.id.empty);

        final String originalText = emptyText.getText().toString();
        final SpannableString spannableString = new SpannableString(originalText);
        int fromIndex = originalText.indexOf("+");
        if (fromIndex >= 0) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_action_add_recipient_w)
                    .mutate();

            int dimens = (int) UIUtils.dpToPixel(this, 28);
            icon.setBounds(0, 0, dimens, dimens);
            icon.setColorFilter(Color.parseColor("#737373"), PorterDuff.Mode.MULTIPLY);
            spannableString.setSpan(new ImageSpan(icon), fromIndex, fromIndex + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        emptyText.setText(spannableString);

        // The ListView shows this text whenever the adapter count is zero.
        mListViewRecipients.setEmptyView(emptyText);
    }

    protected void resendShare(final Share share) {
        // Cancels any earlier resend so only one resend request runs at a time.
        mOperationService.cancelOperation(mResendShareMailOperation);

        PopupUtils.waiting(ShareRecipientsActivity.this);
        mResendShareMailOperation = mOperationService.resendShareMail(share.id,
                new BaseOperationResultListener<Boolean>() {
                    @Override
                    public void operationFailedDetailed(final Operation op,
                            final OperationException e, final ErrorCodeUtils.ErrorCode errorCode) {
                        super.operationFailedDetailed(op, e, errorCode);
                        // The generic failure toast is shown only when AdvPopupManager.warning
                        // returns false for the error code.
                        if (!mAdvPopupManager.warning(ShareRecipientsActivity.this, errorCode)) {
                            PopupUtils.showToast(ShareRecipientsActivity.this,
                                    R.string.SHARE_BY_MAIL_FAILED);
                        }
                    }

                    @Override
                    public void operationTerminated(final Operation op) {
                        PopupUtils.hideWaiting(ShareRecipientsActivity.this);
                    }

                    @Override
                    public void operationFinished(final Operation op, final Boolean result) {
                        super.operationFinished(op, result);
                        PopupUtils.showToast(ShareRecipientsActivity.this,
                                R.string.SHARE_BY_MAIL_RESEND_SUCCESS);
                    }
                });

    }
}
