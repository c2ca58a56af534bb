/*
 * Sends a list of SBContact beans as JSON by POST and parses the reply back into a list of
 * SBContact. jsonBody supplies the payload and onSuccessResponse turns the reply into the result;
 * either step returns null when JSON conversion fails.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.SBContact;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.PostJsonHttpOperation;

import java.util.List;

public class ModifyContactOperation extends PostJsonHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    /**
     * Kept by reference as passed in, so changes to the list before execution change what is sent.
     */
    private final List<SBContact> mContacts;

    public ModifyContactOperation(String relativePath, List<SBContact> contacts) {
        super(relativePath);
        mContacts = contacts;
    }

    @Override
    protected String jsonBody() {
        try {
            // On failure the warning logs the list's toString and null is returned as the body.
            return beanJsonTransformer.transform(mContacts);
        } catch (JsonTransformerException e) {
            ShareBoxLogger.w(this, "error while transforming " + mContacts + " into json", e);
        }
        return null;
    }

    @Override
    protected List<SBContact> onSuccessResponse(HttpRequest request) {
        final String json = request.body("UTF-8");
        try {
            // The TypeToken carries List<SBContact> so each array element becomes an SBContact;
            // unparseable JSON gives null.
            return beanJsonTransformer.transform(json, new TypeToken<List<SBContact>>() {
            });
        } catch (JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to contact list", e);
            return null;
        }
    }
}
