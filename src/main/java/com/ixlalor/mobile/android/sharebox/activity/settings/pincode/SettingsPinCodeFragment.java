/*
 * Lets the user turn a pin code lock on or off and change it. Each button launches
 * EnterPinCodeActivity for a result, passing an interaction type and, when a pin is stored, the
 * stored code to match. On an OK result, onActivityResult stores, replaces or removes the pin in
 * PreferencesService. After every result the documents provider is notified and the buttons are
 * redrawn from the stored pin.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.pincode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.EnterPinCodeActivity;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivityFragment;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;
import com.ixlalor.mobile.android.sharebox.ui.settings.SettingsButtonView;
import com.ixlalor.mobile.android.sharebox.utils.AndroidUtils;

public class SettingsPinCodeFragment extends MainActivityFragment {
    /**
     * One button serves both directions: its label and its action switch on whether a pin is
     * stored.
     */
    private SettingsButtonView mBtnViewActivateCode;

    /**
     * Disabled while no pin is stored (see updateView).
     */
    private SettingsButtonView mBtnViewChangeCode;
    /*-----------------------------------------MEMBERS -----------------------------------------*/

    private static final int REQUEST_CODE_DESACTIVATE_PINCODE = 5;
    /**
     * The three request codes tell onActivityResult which flow returned: 5 is deactivation, 6 is
     * activation and 7 is change.
     */
    private static final int REQUEST_CODE_ACTIVATE_PINCODE = 6;
    private static final int REQUEST_CODE_CHANGE_PINCODE = 7;

    /**
     * Fetched in onCreate, which the fragment lifecycle runs before onViewCreated calls
     * updateView.
     */
    private PreferencesService preferencesService;

    private void bindListeners() {
        mBtnViewChangeCode.setOnClickListener((btn) -> {
            textViewChangePinCode();
        });
        mBtnViewActivateCode.setOnClickListener((btn) -> {
            textViewActivatePinCode();
        });
    }

    private void bindViews() {
        mBtnViewActivateCode = findView(R.id.btn_activate_pincode);
        mBtnViewChangeCode = findView(R.id.btn_change_pincode);
    }

    /**
     * With a stored pin, the user must pass a CHECK against the stored code, and an OK result then
     * removes the pin. Without a stored pin, CREATE asks for a new code, which an OK result saves.
     */
    private void textViewActivatePinCode() {
        if (preferencesService.hasPinCode()) {
            Intent intent = new Intent(getActivity(), EnterPinCodeActivity.class);
            intent.putExtra("com.ixlalor.mobile.android.sharebox.activity.EXTRA_CODE_TO_MATCH",
                    preferencesService.getPinCode());
            intent.putExtra("com.ixlalor.mobile.android.sharebox.activity.EXTRA_TYPE",
                    EnterPinCodeActivity.InteractionType.CHECK.name());
            startActivityForResult(intent, REQUEST_CODE_DESACTIVATE_PINCODE);
        } else {
            Intent intent = new Intent(getActivity(), EnterPinCodeActivity.class);
            intent.putExtra("com.ixlalor.mobile.android.sharebox.activity.EXTRA_TYPE",
                    EnterPinCodeActivity.InteractionType.CREATE.name());
            startActivityForResult(intent, REQUEST_CODE_ACTIVATE_PINCODE);
        }
    }

    /**
     * Reads the stored pin on each call instead of caching it, so the labels follow whatever
     * onActivityResult just wrote.
     */
    private void updateView() {
        if (preferencesService.hasPinCode()) {
            mBtnViewActivateCode.setButtonText(R.string.DESACTIVATE_PINCODE);
        } else {
            mBtnViewActivateCode.setButtonText(R.string.ACTIVATE_PINCODE);
        }
        mBtnViewChangeCode.setEnabled(preferencesService.hasPinCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK changes the stored pin, so a cancelled entry screen leaves it untouched.
        // The new code arrives in the EXTRA_PINCODE extra.
        if (requestCode == REQUEST_CODE_ACTIVATE_PINCODE && resultCode == Activity.RESULT_OK) {
            final String codeToSave = data.getStringExtra("com.ixlalor.mobile.android.sharebox.activity.EXTRA_PINCODE");
            preferencesService.setPinCode(codeToSave);
        } else if (requestCode == REQUEST_CODE_DESACTIVATE_PINCODE && resultCode == Activity.RESULT_OK) {
            preferencesService.removePinCode();
        } else if (requestCode == REQUEST_CODE_CHANGE_PINCODE && resultCode == Activity.RESULT_OK) {
            final String codeToSave = data.getStringExtra("com.ixlalor.mobile.android.sharebox.activity.EXTRA_PINCODE");
            preferencesService.setPinCode(codeToSave);
        }

        // Runs after every result, cancels and unrelated request codes included, so the provider
        // and the buttons are refreshed unconditionally.
        AndroidUtils.notifyDocumentsProvider(getActivity());
        updateView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesService = getShareBoxApplication().getPreferencesService();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_pincode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        bindListeners();
        updateView();
    }

    /**
     * Sends the stored pin as the code to match together with the CHANGE type. An OK result
     * overwrites the stored pin with the returned one.
     */
    void textViewChangePinCode() {
        Intent intent = new Intent(getActivity(), EnterPinCodeActivity.class);
        intent.putExtra("com.ixlalor.mobile.android.sharebox.activity.EXTRA_CODE_TO_MATCH",
                preferencesService.getPinCode());
        intent.putExtra("com.ixlalor.mobile.android.sharebox.activity.EXTRA_TYPE",
                EnterPinCodeActivity.InteractionType.CHANGE.name());
        startActivityForResult(intent, REQUEST_CODE_CHANGE_PINCODE);
    }

}
