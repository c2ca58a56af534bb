/*
 * Lets the user protect their account either automatically or with a passphrase they type, and
 * saves that choice. At creation it gets the services from the application, inflates the layout
 * and binds the views. It then wires two radio buttons so that choosing one enables and brightens
 * its own views while disabling and dimming the other's. A protect click checks a manual key and
 * calls createAccountSecurity, which runs an operation through OperationService behind a waiting
 * popup. On a true result it saves the choice into Config and opens MainActivity; the operation is
 * kept in a field so onDestroy can cancel it.
 */
package com.ixlalor.mobile.android.sharebox.activity.cryptokey;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;
import com.ixlalor.mobile.android.sharebox.http.ErrorCodeUtils;
import com.ixlalor.mobile.android.sharebox.model.bean.AccountSecurityType;
import com.ixlalor.mobile.android.sharebox.model.bean.Config;
import com.ixlalor.mobile.android.sharebox.model.utils.CryptoKeyComplexityCalculator;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;
import com.ixlalor.mobile.android.sharebox.ui.ComplexityView;
import com.ixlalor.mobile.android.sharebox.ui.ext.AutoEffectButton;
import com.ixlalor.mobile.android.sharebox.ui.utils.DialogsKt;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

public class CryptoKeyActivity extends AppCompatActivity {

    private OperationService operationService;
    /**
     * Holds the operation started by createAccountSecurity; it stays null until protect is pressed
     * and is handed to cancelOperation in onDestroy.
     */
    private Operation createAccountSecurityOperation;
    private PreferencesService preferencesService;
    private AdvHttpRequester advHttpRequester;
    private TextView textViewMessageAuto;
    private TextView textViewMessageManual1;
    private TextView textViewMessageManual2;
    private ComplexityView complexityView;
    private RadioButton radioButtonAuto;
    private RadioButton radioButtonManual;
    private EditText editTextCryptoKey;
    private EditText editTextCryptoKeyConfirm;
    private Button buttonProtect;
    private AutoEffectButton buttonPasswordHelp;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Services are fetched before the layout because they only need the application, while
        // bindViews must run before the initializers below, which all read the bound view fields.
        bindServices();
        setContentView(R.layout.activity_cryptokey2);
        bindViews();
        bindListeners();
        initializeRadioButtons();
        initializeComplexityView();
        intializeTextView();
        UIUtils.bindIMEActionDone(editTextCryptoKeyConfirm, buttonProtect);
        initPhonePasswordHelp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the stored operation, which may never have been started, to the service for
        // cancellation when the screen goes away.
        operationService.cancelOperation(createAccountSecurityOperation);
    }

    private void bindListeners() {
        findViewById(R.id.buttonProtect).setOnClickListener(view -> onButtonProtectClick());
    }

    private void bindServices() {
        final ShareBoxApplication application = ((ShareBoxApplication) getApplication());
        operationService = application.getOperationService();
        preferencesService = application.getPreferencesService();
        advHttpRequester = application.getAdvHttpRequester();
    }

    private void bindViews() {
        editTextCryptoKeyConfirm = findViewById(R.id.editTextCryptoKeyConfirm);
        editTextCryptoKey = findViewById(R.id.editTextCryptoKey);
        complexityView = findViewById(R.id.complexityView);
        radioButtonAuto = findViewById(R.id.radioButtonAuto);
        radioButtonManual = findViewById(R.id.radioButtonManual);
        buttonProtect = findViewById(R.id.buttonProtect);
        textViewMessageAuto = findViewById(R.id.textViewMessageAuto);
        textViewMessageManual1 = findViewById(R.id.textViewMessageManual1);
        textViewMessageManual2 = findViewById(R.id.textViewMessageManual2);
        buttonPasswordHelp = findViewById(R.id.buttonPasswordHelp);
    }

    /**
     * Shows the waiting popup, then starts the operation with a listener. A failure shows an error
     * toast, termination hides the popup, and a finished call with true persists the choice and
     * leaves this screen.
     */
    private void createAccountSecurity(final AccountSecurityType securityType, final String cryptoKey) {
        PopupUtils.waiting(this);

        createAccountSecurityOperation = operationService.createAccountSecurity(securityType, cryptoKey,
                new BaseOperationResultListener<Boolean>() {

                    @Override
                    public void operationFailedDetailed(final Operation operation, final OperationException ex,
                                                        final ErrorCodeUtils.ErrorCode resultErrorCode) {
                        PopupUtils.showToast(CryptoKeyActivity.this, R.string.CRYPTOKEY_MANUAL_ENTER_ERROR);
                    }

                    @Override
                    public void operationTerminated(
                            final Operation operation) {
                        PopupUtils.hideWaiting(CryptoKeyActivity.this);
                    }

                    @Override
                    public void operationFinished(final Operation operation,
                                                  final Boolean result) {
                        super.operationFinished(operation, result);
                        // A false result changes nothing, so the user stays on this screen and can
                        // try again.
                        if (result) {

                            // Only the manual choice has a key; for AUTO the key is null and is
                            // neither stored nor given to the HTTP requester.
                            if (securityType == AccountSecurityType.MANUAL) {
                                preferencesService.setCryptoKey(cryptoKey);
                                advHttpRequester.setPassphrase(cryptoKey);
                            }
                            // Config is read, changed and written back, so that its other fields
                            // keep their stored values and only securityType changes.
                            final Config config = preferencesService.getConfig();
                            config.securityType = securityType;
                            preferencesService.setConfig(config);
                            gotoMain();
                        }
                    }

                });

    }

    private void initPhonePasswordHelp() {
        buttonPasswordHelp.setOnClickListener(v -> DialogsKt.showHelpDialog(v.getContext(), R.string.CRYPTOKEY_HELP));
    }

    private void initializeComplexityView() {
        complexityView.bindEditText(editTextCryptoKey);
        complexityView.setComplexityCalculator(new CryptoKeyComplexityCalculator());
    }

    /**
     * Each listener acts only when its button becomes checked and unchecks the other button.
     * Unchecking fires the other listener with false, which does nothing, so the two listeners do
     * not loop.
     */
    private void initializeRadioButtons() {
        radioButtonManual.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                if (buttonPasswordHelp != null) {
                    buttonPasswordHelp.setEnabled(true);
                }
                editTextCryptoKey.setEnabled(true);
                editTextCryptoKeyConfirm.setEnabled(true);
                complexityView.setEnabled(true);
                radioButtonAuto.setChecked(false);
                setManualViewsAlpha(true);
                setAutoViewsAlpha(false);

            }
        });
        // The auto label is formatted with the application name, as are the explanation texts in
        // intializeTextView.
        radioButtonAuto.setText(getString(R.string.CRYPTOKEY_AUTO, getString(R.string.APP_NAME)));
        radioButtonAuto.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                if (buttonPasswordHelp != null) {
                    buttonPasswordHelp.setEnabled(false);
                }
                editTextCryptoKey.setEnabled(false);
                editTextCryptoKeyConfirm.setEnabled(false);
                complexityView.setEnabled(false);
                radioButtonManual.setChecked(false);
                setManualViewsAlpha(false);
                setAutoViewsAlpha(true);
            }
        });
        // Checked only after both listeners are registered, so the auto listener runs once and the
        // manual fields start disabled and dimmed. Checking it earlier would leave them enabled
        // until the user switched.
        radioButtonAuto.setChecked(true);
    }

    private void intializeTextView() {
        // Html.fromHtml renders markup embedded in the string resources instead of showing it as
        // literal text.
        textViewMessageManual1.setText(Html.fromHtml(getString(R.string.CRYPTOKEYMANUAL_CHOICE_EXPLAIN_1)));
        textViewMessageManual2.setText(Html.fromHtml(getString(R.string.CRYPTOKEYMANUAL_CHOICE_EXPLAIN_2,
                getString(R.string.APP_NAME))));
        textViewMessageAuto.setText(getString(R.string.CRYPTOKEYAUTO_CHOICE_EXPLAIN, getString(R.string.APP_NAME)));
    }

    /**
     * true gives full opacity 1 and false dims to 0.6; setManualViewsAlpha uses the same mapping
     * for every manual view.
     */
    private void setAutoViewsAlpha(final boolean alpha) {
        textViewMessageAuto.setAlpha(alpha ? 1 : 0.6f);
    }

    private void setManualViewsAlpha(final boolean alpha) {
        if (buttonPasswordHelp != null) {
            buttonPasswordHelp.setAlpha(alpha ? 1 : 0.6f);
        }
        editTextCryptoKey.setAlpha(alpha ? 1 : 0.6f);
        editTextCryptoKeyConfirm.setAlpha(alpha ? 1 : 0.6f);
        complexityView.setAlpha(alpha ? 1 : 0.6f);
        textViewMessageManual1.setAlpha(alpha ? 1 : 0.6f);
        textViewMessageManual2.setAlpha(alpha ? 1 : 0.6f);
    }

    protected void gotoMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Defaults to AUTO with a null key. In manual mode a complexity score of, say, 50 is below 66,
     * so the warning is shown and nothing is sent. A score of 70 with a confirmation that does not
     * match also stops with a warning. Only when both checks pass is MANUAL sent with the typed
     * text.
     */
    void onButtonProtectClick() {
        AccountSecurityType securityType = AccountSecurityType.AUTO;
        String cryptoKey = null;
        if (radioButtonManual.isChecked()) {
            // The score comes from the CryptoKeyComplexityCalculator attached to the view in
            // initializeComplexityView, computed over editTextCryptoKey.
            if (complexityView.getComplexity() < 66) {
                DialogsKt.showWarningDialog(this, R.string.CRYPTOKEY_ERROR_FORMAT);
                return;
            }

            if (!UIUtils.areEquals(editTextCryptoKey, editTextCryptoKeyConfirm)) {
                DialogsKt.showWarningDialog(this, R.string.CRYPTOKEY_CONFIRM_NOT_EQUALS);
                return;
            }
            securityType = AccountSecurityType.MANUAL;
            cryptoKey = UIUtils.getText(editTextCryptoKey);
        }
        createAccountSecurity(securityType, cryptoKey);
    }

}
