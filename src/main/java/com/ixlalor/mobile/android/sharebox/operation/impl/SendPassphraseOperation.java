/*
 * Sends the passphrase to account/security in a PUT whose JSON body holds it under the key
 * passPhrase, and returns the response's ok flag as a Boolean.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.PutJsonHttpOperation;

/** Send a passPhrase */
public class SendPassphraseOperation extends PutJsonHttpOperation {
    private static final long serialVersionUID = 6796557254742390202L;
    private String passphrase;

    public SendPassphraseOperation(String passphrase) {
        super("account/security");
        this.passphrase = passphrase;
    }

    @Override
    protected String jsonBody() {
        try {
            return beanJsonTransformer.transform(map("passPhrase", passphrase));
        } catch (JsonTransformerException e) {
            // The warning leaves out the passphrase value so it does not reach the logs.
            ShareBoxLogger.w(this, "error while transforming passphrase into json", e);
        }
        return null;
    }

    @Override
    protected Object onSuccessResponse(HttpRequest request) {
        // The ok flag is autoboxed to a Boolean; the reply body is not read.
        return request.ok();
    }

}
