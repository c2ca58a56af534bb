package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemFingerprint;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.GetJsonHttpOperation;

import java.util.List;

/**
 * Get the fingerprints (sha1) of the camera uploads known to the server.
 * A body that cannot be parsed gives a null result.
 */
public class GetCameraUploadItemFingerprintsOperation extends GetJsonHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    public GetCameraUploadItemFingerprintsOperation(final String relativePath) {
        super(relativePath);
    }

    @Override
    protected Object onSuccessResponse(final String content) {
        try {
            return beanJsonTransformer.transform(content, new TypeToken<List<ItemFingerprint>>() {
            });
        } catch (final JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to item fingerprints", e);
            return null;
        }
    }
}
