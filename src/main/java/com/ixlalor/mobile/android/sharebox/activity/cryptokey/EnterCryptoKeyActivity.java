/*
 * Asks for an existing passphrase and checks it with the server before continuing. Validate, from
 * the button or the keyboard's done action, rejects empty input and otherwise sends the text
 * through sendPassphrase. Both buttons are disabled while the request runs and re-enabled when it
 * terminates. A true result stores the key and opens MainActivity, while failures and false
 * results show a toast. Cancel calls selfBanAndClearUserContext and returns to
 * DisconnectedHomeActivity; the pending operation is kept so onDestroy can cancel it.
 */
package com.ixlalor.mobile.android.sharebox.activity.cryptokey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.login.DisconnectedHomeActivity;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.http.ErrorCodeUtils;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

public class EnterCryptoKeyActivity extends AppCompatActivity {

    private OperationService operationService;
    private PreferencesService preferencesService;
    private EditText editTextCryptoKey;
    private Button buttonValidate;
    private Button buttonCancel;
    /**
     * Set by sendCryptoKey and handed to cancelOperation in onDestroy; it is null if nothing was
     * sent.
     */
    private Operation sendPassphraseOperation;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindServices();
        setContentView(R.layout.activity_enter_cryptokey2);
        bindViews();
        bindListeners();
        initializeEditTextCryptoKey();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        operationService.cancelOperation(sendPassphraseOperation);
    }

    /**
     * Counterpart of beforeRequest, called from operationTerminated so the buttons come back
     * whatever the outcome.
     */
    private void afterResponse() {
        buttonValidate.setEnabled(true);
        buttonCancel.setEnabled(true);
    }

    /**
     * Disabling both buttons stops a second passphrase from being sent, and cancel from being
     * pressed, while a request is pending.
     */
    private void beforeRequest() {
        PopupUtils.waiting(this, R.string.MSG_AUTHENTICATING);
        buttonValidate.setEnabled(false);
        buttonCancel.setEnabled(false);
    }

    private void bindListeners() {
        findViewById(R.id.buttonCancel).setOnClickListener(view -> onButtonCancelClick());

        findViewById(R.id.buttonValidate).setOnClickListener(view -> onButtonValidateClick());
    }

    private void bindServices() {
        final ShareBoxApplication application = ((ShareBoxApplication) getApplication());
        operationService = application.getOperationService();
        preferencesService = application.getPreferencesService();
    }

    private void bindViews() {
        editTextCryptoKey = findViewById(R.id.editTextCryptoKey);
        buttonValidate = findViewById(R.id.buttonValidate);
        buttonCancel = findViewById(R.id.buttonCancel);
    }

    private void initializeEditTextCryptoKey() {
        // The done action routes into onButtonValidateClick, so keyboard submission and the
        // validate button follow the same empty check and request path.
        editTextCryptoKey.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editTextCryptoKey.setOnEditorActionListener((view, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Hide keyboard
                ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
                onButtonValidateClick();
                return true;
            }
            // Other editor actions return false so their default handling still applies.
            return false;
        });
    }

    private void sendCryptoKey(final String cryptoKey) {
        beforeRequest();
        sendPassphraseOperation = operationService.sendPassphrase(cryptoKey, new BaseOperationResultListener<Boolean>() {

            @Override
            public void operationFailedDetailed(final Operation operation, final OperationException ex,
                                                final ErrorCodeUtils.ErrorCode resultErrorCode) {

                // A FatalOperationException is reported as a connection problem; any other
                // exception is reported with the same wrong-key message used for a false result.
                if (ex instanceof FatalOperationException) {
                    PopupUtils.showToast(EnterCryptoKeyActivity.this, R.string.CONNECTION_PROBLEM);
                } else {
                    PopupUtils.showToast(EnterCryptoKeyActivity.this, R.string.CRYPTOKEY_ERROR);
                }
            }

            @Override
            public void operationTerminated(
                    final Operation operation) {
                super.operationTerminated(operation);
                afterResponse();
            }

            @Override
            public void operationFinished(final Operation operation,
                                          final Boolean result) {
                super.operationFinished(operation, result);
                // A true result persists the passphrase before leaving. False keeps the user here
                // with the buttons re-enabled by operationTerminated.
                if (result) {
                    preferencesService.setCryptoKey(cryptoKey);
                    startActivity(new Intent(EnterCryptoKeyActivity.this, MainActivity.class));
                    finish();
                } else {
                    PopupUtils.showToast(EnterCryptoKeyActivity.this, R.string.CRYPTOKEY_ERROR);
                }
            }
        });
    }

    /**
     * Cancel does not send the passphrase; it calls selfBanAndClearUserContext and moves to the
     * disconnected home screen, finishing this activity.
     */
    void onButtonCancelClick() {
        operationService.selfBanAndClearUserContext();
        startActivity(new Intent(this, DisconnectedHomeActivity.class));
        finish();
    }

    void onButtonValidateClick() {
        // Clears the previous error first, so an earlier "key needed" message goes away once the
        // field has text.
        editTextCryptoKey.setError(null);
        if (UIUtils.isEmpty(editTextCryptoKey)) {
            editTextCryptoKey.setError(getString(R.string.CRYPTOKEY_MANUAL_NEEDED_REDIRECT));
            return;
        }
        sendCryptoKey(UIUtils.getText(editTextCryptoKey));
    }
}
