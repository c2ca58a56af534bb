/*
 * Parses answers exactly as GetSharesOperation does; only the relative path given makes the
 * request a search.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

/** Search the user's shares. */
public class SearchSharesOperation extends GetSharesOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    public SearchSharesOperation(final String relativePath) {
        super(relativePath);
    }
}
