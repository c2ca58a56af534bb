/*
 * Sends a DELETE to the relative path naming the recipient to remove from its share.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.operation.DeleteHttpOperation;

/** Remove one recipient from a share. Returns whether the server answered 200. */
public class DeleteShareRecipientOperation extends DeleteHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    public DeleteShareRecipientOperation(final String relativePath) {
        super(relativePath);
    }

    @Override
    protected Object onSuccessResponse(final HttpRequest http) {
        // ok() checks for exactly 200; a 204 or 202 answer would make the result false.
        return http.ok();
    }
}
