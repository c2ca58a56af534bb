package com.ixlalor.mobile.android.sharebox.operation.impl.note;

import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.note.SBNote;
import com.ixlalor.mobile.android.sharebox.operation.GetJsonHttpOperation;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets every note of the user. The answer is a JSON array of notes, each read with
 * {@link SBNote#toNote(String)}. If it cannot be read, the result is null.
 */
public class GetNotesOperation extends GetJsonHttpOperation {

	private static final long serialVersionUID = 6796557254742390202L;

	public GetNotesOperation(String url) {
		super(url);
	}

	@Override
	protected List<SBNote> onSuccessResponse(String content) {
		try {
			final JSONArray array = new JSONArray(content);
			final List<SBNote> notes = new ArrayList<>(array.length());
			for (int i = 0; i < array.length(); i++) {
				notes.add(SBNote.toNote(array.getJSONObject(i).toString()));
			}
			return notes;
		} catch (JSONException e) {
			ShareBoxLogger.e(this, "error while transforming json to notes", e);
		}
		return null;
	}
}
