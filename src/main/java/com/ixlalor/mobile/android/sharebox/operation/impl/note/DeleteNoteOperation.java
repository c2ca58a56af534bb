package com.ixlalor.mobile.android.sharebox.operation.impl.note;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.operation.DeleteHttpOperation;

/**
 * Deletes a note on the server. Returns whether the server answered 200.
 */
public class DeleteNoteOperation extends DeleteHttpOperation {

	private static final long serialVersionUID = 6796557254742390202L;

	public DeleteNoteOperation(String url) {
		super(url);
	}

	@Override
	protected Object onSuccessResponse(HttpRequest http) {
		return http.ok();
	}
}
