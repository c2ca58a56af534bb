/*
 * Creates a share link for either an item or an album. The ShareByLinkCreation bean is POSTed as
 * JSON, with a media type chosen by ShareLinkType, and the reply is parsed into an ItemLink. Both
 * kinds send the same body and read the same reply type; only the content type header differs.
 * Null is returned when serialising the request or parsing the reply fails.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemLink;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareByLinkCreation;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.PostJsonHttpOperation;

/** Send a creation for link sharing. */
public class ShareByLinkOperation extends PostJsonHttpOperation {

    /**
     * Selects which media type the request is sent with.
     */
    public static enum ShareLinkType {
        ITEM, ALBUM
    };

    private static final String CONTENT_TYPE_ITEM = "application/vnd.sharebox.share.link+json";

    private static final String CONTENT_TYPE_ALBUM = "application/vnd.sharebox.share.albumlink+json";

    private static final long serialVersionUID = 3443661465892231850L;

    private final ShareByLinkCreation shareByLinkCreation;

    private final ShareLinkType shareLinkType;

    public ShareByLinkOperation(String relativePath, ShareByLinkCreation shareByLinkCreation, ShareLinkType shareLinkType) {
        super(relativePath);
        this.shareByLinkCreation = shareByLinkCreation;
        this.shareLinkType = shareLinkType;
    }

    @Override
    protected String getContentType() {
        // Any value other than ITEM, including null, selects the album media type.
        return shareLinkType == ShareLinkType.ITEM ? CONTENT_TYPE_ITEM : CONTENT_TYPE_ALBUM;
    }

    @Override
    protected String jsonBody() {
        try {
            return beanJsonTransformer.transform(shareByLinkCreation);
        } catch (JsonTransformerException e) {
            ShareBoxLogger.w(this, "error while transforming " + shareByLinkCreation + " into json", e);
        }

        return null;
    }

    @Override
    protected Object onSuccessResponse(HttpRequest request) {
        final String json = request.body("UTF-8");
        try {
            // The reply is parsed as ItemLink for both link kinds.
            return beanJsonTransformer.transform(json, new TypeToken<ItemLink>() {
            });
        } catch (JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to share", e);
            return null;
        }
    }
}
