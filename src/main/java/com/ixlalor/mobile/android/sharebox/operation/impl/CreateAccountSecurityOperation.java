/*
 * Posts the chosen account security type and its pass phrase as JSON to the account/security path,
 * and reports whether the server answered with a success status.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.AccountSecurityType;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.PostJsonHttpOperation;

/**
 * Post operation to create the account security. The current implementation returns whether the request was ok as a
 * result if {@link #start(boolean)} invocation is successful.
 * 
 * 
 */
public class CreateAccountSecurityOperation extends PostJsonHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    private AccountSecurityType accountSecurityType;
    private String cryptoKey;

    /** Default constructor */
    public CreateAccountSecurityOperation(AccountSecurityType accountSecurityType, String cryptoKey) {
        // Fixed relative path, so the caller supplies no URI.
        super("account/security");
        this.accountSecurityType = accountSecurityType;
        this.cryptoKey = cryptoKey;
    }

    @Override
    protected String jsonBody() {
        try {
            // The array lists each field name followed by its value; the enum goes out as its
            // declared constant name.
            return beanJsonTransformer.transform(map(new String[] { "accountSecurityType", accountSecurityType.name(), "passPhrase", cryptoKey }));
        } catch (final JsonTransformerException e) {
            ShareBoxLogger.w(this, "error while transforming " + accountSecurityType + " into json", e);
            // On a transform failure the error is logged and null is returned in place of a body.
            return null;
        }
    }

    @Override
    protected Object onSuccessResponse(final HttpRequest response) {
        // Result is the Boolean from HttpRequest.ok(), true only for status 200; the response body
        // is ignored.
        return response.ok();
    }
}
