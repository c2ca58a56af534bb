/*
 * Issues a DELETE on the fixed empty-bin URI; the constructor takes no arguments.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.http.RestURI;
import com.ixlalor.mobile.android.sharebox.operation.DeleteHttpOperation;

/** Empty the user's bin. Returns whether the server answered 200. */
public class EmptyBinOperation extends DeleteHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    public EmptyBinOperation() {
        super(RestURI.EMPTY_BIN);
    }

    @Override
    protected Object onSuccessResponse(final HttpRequest http) {
        // The Boolean result is true only when the status code is exactly 200, not for other 2xx
        // codes.
        return http.ok();
    }
}
