/*
 * Creates a note on the server: the POST-JSON base operation sends the text from jsonBody and
 * hands a successful response to onSuccessResponse, which parses it back into an SBNote.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl.note;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.note.SBNote;
import com.ixlalor.mobile.android.sharebox.operation.PostJsonHttpOperation;

import org.json.JSONException;

public class CreateNoteOperation extends PostJsonHttpOperation {

	private static final long serialVersionUID = 6796557254742390202L;

	private SBNote mNote;

	public CreateNoteOperation(String url, SBNote note) {
		super(url);
		mNote = note;
	}

	/**
	 * A note that cannot be serialized is logged as a warning and gives a null body instead of an
	 * exception.
	 */
	@Override
	protected String jsonBody() {
		try {
			return mNote.toJSON();
		} catch (JSONException e) {
			ShareBoxLogger.w(this, "error while transforming " + mNote + " into json", e);
		}
		return null;
	}

	/**
	 * The body is decoded as UTF-8 before parsing; malformed JSON is logged and gives null.
	 */
	@Override
	protected SBNote onSuccessResponse(HttpRequest response) {
		try {
			return SBNote.toNote(response.body("UTF-8"));
		} catch (JSONException e) {
			ShareBoxLogger.e(this, "error while transforming json to note", e);
		}
		return null;
	}
}
