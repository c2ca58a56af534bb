package com.ixlalor.mobile.android.sharebox.operation.impl;

/** Get the ancestors of an item, from the root down. */
public class GetParentsOperation extends GetItemsOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    public GetParentsOperation(final String relativePath) {
        super(relativePath);
    }
}
