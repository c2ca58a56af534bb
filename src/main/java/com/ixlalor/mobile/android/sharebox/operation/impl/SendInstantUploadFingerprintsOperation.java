/*
 * Builds the POST body by turning the fingerprint list straight into JSON with the inherited
 * transformer, and reduces the answer to the ok() flag without reading the response body.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemFingerprint;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.PostJsonHttpOperation;

import java.util.List;

/**
 * Post the fingerprints of camera files already uploaded by this device, as a JSON array of
 * {"sha1": ...} objects. Returns whether the server answered 200.
 */
public class SendInstantUploadFingerprintsOperation extends PostJsonHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    private final List<ItemFingerprint> fingerprints;

    public SendInstantUploadFingerprintsOperation(final String relativePath, final List<ItemFingerprint> fingerprints) {
        super(relativePath);
        this.fingerprints = fingerprints;
    }

    @Override
    protected String jsonBody() {
        try {
            // The list is serialized as given, with no filtering, so its order and any duplicate
            // fingerprints reach the server unchanged.
            return beanJsonTransformer.transform(fingerprints);
        } catch (final JsonTransformerException e) {
            ShareBoxLogger.w(this, "error while transforming " + fingerprints + " into json", e);
            // A failed serialization is only logged, together with the list's text, and null is
            // returned in place of a body.
            return null;
        }
    }

    @Override
    protected Object onSuccessResponse(final HttpRequest response) {
        return response.ok();
    }
}
