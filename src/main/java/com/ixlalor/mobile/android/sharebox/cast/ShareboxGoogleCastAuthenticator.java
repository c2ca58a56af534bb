/*
 * Links GoogleCastManager's request for device authentication data to the app's operation layer.
 * generateDeviceAuthenticationInfo asks OperationService for an access token URL asynchronously
 * and answers through the supplied callback from inside the listener, so the answer arrives after
 * the method has returned. On success the URL is wrapped in a DeviceAuthenticatorInformation, with
 * the stored crypto key attached as its passphrase when PreferencesService holds one. On failure
 * the error is logged and the callback is told that generation failed.
 */
package com.ixlalor.mobile.android.sharebox.cast;

import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;

public class ShareboxGoogleCastAuthenticator implements GoogleCastManager.GoogleCastAuthenticator {

    private final OperationService operationService;
    private final PreferencesService preferencesService;

    public ShareboxGoogleCastAuthenticator(OperationService operationService, PreferencesService preferencesService) {
        this.operationService = operationService;
        this.preferencesService = preferencesService;
    }

    @Override
    public void generateDeviceAuthenticationInfo(final GoogleCastManager.DeviceAuthenticationInfoCallback callback) {
        // Returns before any result exists. The anonymous listener keeps a reference to callback,
        // so the caller must stay ready to receive it after this call.
        this.operationService.generateGoogleCastAccessTokenUrl(new BaseOperationResultListener<String>() {
            @Override
            public void operationFailed(Operation operation, OperationException e) {
                super.operationFailed(operation, e);
                ShareBoxLogger.e(ShareboxGoogleCastAuthenticator.this,
                        "Error while generating access token url for Google Cast", e);
                callback.onDeviceAuthenticationInfoGenerationFailed();
            }

            @Override
            public void operationFinished(Operation operation, String result) {
                super.operationFinished(operation, result);
                ShareBoxLogger.d(ShareboxGoogleCastAuthenticator.this, "Google Cast access token url generated");
                GoogleCastManager.DeviceAuthenticatorInformation deviceAuthenticatorInformation = new GoogleCastManager.DeviceAuthenticatorInformation(
                        result);
                // The passphrase is set only when a key exists, so with no stored key the
                // information carries just the URL.
                if (preferencesService.hasCryptoKey()) {
                    deviceAuthenticatorInformation.setKeyPassphrase(preferencesService.getCryptoKey());
                }
                callback.onDeviceAuthenticationInfoGenerated(deviceAuthenticatorInformation);
            }
        });
    }
}
