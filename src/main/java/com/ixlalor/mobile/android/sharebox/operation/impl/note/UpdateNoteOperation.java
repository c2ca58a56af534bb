/*
 * Updates an existing note: the PUT-JSON base operation sends the note's JSON from jsonBody and
 * passes a successful response to onSuccessResponse, which parses the server's copy into an
 * SBNote.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl.note;

import com.github.kevinsawicki.http.HttpRequest;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.note.SBNote;
import com.ixlalor.mobile.android.sharebox.operation.PutJsonHttpOperation;

import org.json.JSONException;

public class UpdateNoteOperation extends PutJsonHttpOperation {

	private static final long serialVersionUID = 6796557254742390202L;

	private SBNote mNote;

	public UpdateNoteOperation(String url, SBNote note) {
		super(url);
		mNote = note;
	}

	/**
	 * Serialization failure is logged as a warning and returns null rather than throwing.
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
	 * The body is decoded as UTF-8; malformed JSON is logged and gives null instead of a note.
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
