package com.ixlalor.mobile.android.sharebox.activity.share;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseSherlockActivity;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;

public class ImportShareActivity extends BaseSherlockActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ShareBoxApplication app = getShareBoxApplication();
        final OperationService os = app.getOperationService();
        // Without an access token the user must log in first; the import runs in the else branch.
        if (!app.getOauthService().getHasAccessToken()) {
            ShareBoxLogger.d(this, "never logged, redirect to login");
            PopupUtils.showToast(this, R.string.YOU_MUST_CONNECT);
        } else {
            Uri shareUri = getIntent().getData();
            ShareBoxLogger.i(this, "intent received: " + shareUri);
            if (shareUri != null) {
                final String scheme = shareUri.getScheme() + "://";
                String shareValue = shareUri.toString().substring(scheme.length());
                if (TextUtils.isEmpty(shareValue)) {
                    finish();
                    return;
                }
                // Each callback calls the base listener first and then shows a toast:
                // IMPORT_FAILED on failure, IMPORTING_SHARE on success.
                os.importShare(shareValue, new BaseOperationResultListener<Boolean>() {
                    @Override
                    public void operationFailed(final Operation operation, final OperationException e) {
                        super.operationFailed(operation, e);
                        PopupUtils.showToast(ImportShareActivity.this, R.string.IMPORT_FAILED);
                    }

                    @Override
                    public void operationFinished(final Operation operation, final Boolean result) {
                        super.operationFinished(operation, result);
                        PopupUtils.showToast(ImportShareActivity.this, R.string.IMPORTING_SHARE);
                    }
                });
            }
        }
        // Reached on the no-token branch, when the intent carries no data, and right after the
        // import request is handed to the operation service.
        finish();
    }
}
