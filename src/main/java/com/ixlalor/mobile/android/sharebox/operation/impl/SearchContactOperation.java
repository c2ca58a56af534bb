/*
 * Adds nothing to GetContactOperation: only the relative path given to the constructor makes the
 * request a search.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

/** Search the user's contacts. */
public class SearchContactOperation extends GetContactOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    public SearchContactOperation(final String relativePath) {
        super(relativePath);
    }
}
