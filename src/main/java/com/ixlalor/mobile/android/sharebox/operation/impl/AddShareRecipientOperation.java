/*
 * Sends a PUT with a JSON body to a share URI to add one recipient, then parses the reply as a
 * Share and returns its recipient list as the operation result. jsonBody builds the payload from
 * the stored ShareRecipient, getContentType supplies the media type sent with it, and
 * onSuccessResponse does the parsing.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Share;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareRecipient;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.PutJsonHttpOperation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Put operation to add one single {@link ShareRecipient} to a {@link Share} corresponding to a URI. The current
 * implementation returns the list of recipients as a result if {@link #start(boolean)} invocation is successful.
 * 
 * 
 */
public class AddShareRecipientOperation extends PutJsonHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    /**
     * Vendor media type handed back by getContentType for the request body.
     */
    private static String CONTENT_TYPE = "application/vnd.sharebox.share.recipients+json";

    private final ShareRecipient shareRecipient;

    /** Default constructor */
    public AddShareRecipientOperation(final String shareUri, final ShareRecipient shareRecipient) {
        super(shareUri);

        this.shareRecipient = shareRecipient;
    }

    @Override
    protected String getContentType() {
        return CONTENT_TYPE;
    }

    @Override
    protected String jsonBody() {
        try {
            // Email is always written, while the first and last name keys are omitted entirely
            // when null, so the body never carries null values.
            final Map<String, String> map = new HashMap<>();
            map.put("email", shareRecipient.email);
            if (shareRecipient.firstName != null) {
                map.put("firstName", shareRecipient.firstName);
            }
            if (shareRecipient.lastName != null) {
                map.put("lastName", shareRecipient.lastName);
            }
            // Wrapped in a single-element list, so the body is a JSON array holding exactly one
            // recipient object.
            return beanJsonTransformer.transform(Collections.singletonList(map));
        } catch (final JsonTransformerException e) {
            ShareBoxLogger.w(this, "error while transforming" + shareRecipient + " into json", e);
            // A transform failure is logged and reported as a null body instead of an exception.
            return null;
        }
    }

    @Override
    protected Object onSuccessResponse(final HttpRequest response) {
        // The body is read before the abort check, so an abort that lands during the read still
        // discards the result.
        final String body = response.body("UTF-8");
        if (isAborted()) {
            return null;
        }

        try {
            final Share share = beanJsonTransformer.transform(body, new TypeToken<Share>() {
            });
            // Only the recipients of the returned Share are kept; a malformed reply yields null.
            return share.recipients;
        } catch (final JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to item list", e);
            return null;
        }
    }
}
