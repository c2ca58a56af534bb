/*
 * Reconciles notes stored in the local content provider with notes on the server, running as an
 * Android sync adapter. onPerformSync fetches the remote notes, then creates on the server each
 * local note that has no server id. It then reloads the local notes that have a server id, indexes
 * them by that id and matches them against the remote list, deciding per note whether to insert,
 * pull, push or delete. Local changes are queued as ContentProviderOperations and applied as one
 * batch in a finally block. onSyncCanceled sets a volatile flag that the steps and loops check so
 * a sync can stop early.
 */
package com.ixlalor.mobile.android.sharebox.note.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.note.SBNote;
import com.ixlalor.mobile.android.sharebox.note.db.NotesContract;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FailOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of syncing logic between local and server notes. Sync is done
 * on Android APIs.
 */
public class NotesSyncAdapter extends AbstractThreadedSyncAdapter {

	/**
	 * Marker exception thrown by stopSyncIfNecessary so onPerformSync can leave its try block at
	 * once and still reach the finally that applies queued operations.
	 */
	private static final class StopSyncException extends Exception {
	}

	private OperationService mOperationService;
	/**
	 * Written by onSyncCanceled while onPerformSync runs on the adapter's sync thread, so volatile
	 * makes the write visible to the loop checks.
	 */
	private volatile boolean mStopSync;

	public NotesSyncAdapter(final Context context, final boolean autoInitialize) {
		super(context, autoInitialize);

		initServices();
	}

	/**
	 * Notes without a server id are skipped. If two notes share a server id, the later one in the
	 * list replaces the earlier, so only one is kept.
	 */
	private static Map<String, SBNote> asNoteByServerId(final List<SBNote> aNotes) {

		final HashMap<String, SBNote> serverId2Note = new HashMap<String, SBNote>();
		for (SBNote aNote : aNotes) {
			if (!aNote.hasServerId()) {
				continue;
			}

			serverId2Note.put(aNote.mServerId, aNote);
		}

		return serverId2Note;
	}

	/**
	 * Stops reading as soon as a cancel is flagged and returns the notes read so far. A null
	 * cursor gives an empty list, and the cursor is closed in every case.
	 */
	private List<SBNote> fetchLocalNotesFromCursor(Cursor localNotesCursor) {

		try {
			final ArrayList<SBNote> localNotes = new ArrayList<SBNote>();
			if (localNotesCursor != null) {

				while (localNotesCursor.moveToNext() && !mStopSync) {
					final SBNote localNote = SBNote.toNote(localNotesCursor);
					localNotes.add(localNote);
				}
			}

			return localNotes;
		} finally {
			if (localNotesCursor != null) {
				localNotesCursor.close();
			}
		}
	}

	private List<SBNote> getLocalNotesWithServerId(final ContentProviderClient provider) throws RemoteException {

		// The selection string filters on the server_id column, so this query and the one below
		// split local notes into two disjoint sets.
		return fetchLocalNotesFromCursor(provider.query(NotesContract.NotesColumns.CONTENT_URI, null,
				"server_id IS NOT NULL", null, null));
	}

	private List<SBNote> getLocalNotesWithoutServerId(final ContentProviderClient provider) throws RemoteException {

		return fetchLocalNotesFromCursor(provider.query(NotesContract.NotesColumns.CONTENT_URI, null,
				"server_id IS NULL", null, null));
	}

	/**
	 * Retrieves all notes on server synchronously and return the list.
	 * 
	 * @return All notes fetched from server.
	 * 
	 * @throws FatalOperationException
	 *             When the server call fails fatally.
	 * @throws FailOperationException
	 *             When the server call fails.
	 */
	private List<SBNote> getRemoteNotes() throws FailOperationException, FatalOperationException {
		final List<SBNote> remoteNotes = mOperationService.getNotesSynchronous();
		return remoteNotes;
	}

	/**
	 * Initializes all services needed by this adapter.
	 */
	private void initServices() {
		mOperationService = ((ShareBoxApplication) getContext().getApplicationContext()).getOperationService();
	}

	/**
	 * Whether or not sync should be stopped is checked here to quickly end
	 * whenever an heavy job is going to start.
	 * 
	 * @throws StopSyncException
	 *             When sync should be stopped.
	 */
	private void stopSyncIfNecessary() throws StopSyncException {
		// Checked between heavy steps; the loops test mStopSync directly and break instead,
		// keeping the operations already queued.
		if (mStopSync) {
			throw new StopSyncException();
		}
	}

	@Override
	@SuppressWarnings("nls")
	public void onPerformSync(final Account account, final Bundle extras, final String authority,
			final ContentProviderClient provider, final SyncResult syncResult) {

		ShareBoxLogger.d(this, "onPerformSync called");

		List<SBNote> remoteNotes;
		List<SBNote> localNotesWithourServerId;
		List<SBNote> localNotesWithServerId;

		int numNotesInserted = 0;
		int numNotesUpdated = 0;
		int numNotesDeleted = 0;

		final ArrayList<ContentProviderOperation> noteCPOperations = new ArrayList<ContentProviderOperation>();
		try {

			stopSyncIfNecessary();

			// Retrieves all notes from Sharebox server
			try {
				remoteNotes = getRemoteNotes();
			} catch (final OperationException aException) {
				ShareBoxLogger.e(this, "error while syncing", aException);
				// Any server failure aborts the whole sync. The return still runs the finally
				// block, though nothing has been queued yet.
				syncResult.stats.numIoExceptions++;
				return;
			}
			ShareBoxLogger.i(this, "remote notes retrieved: "
					+ (remoteNotes != null ? remoteNotes.size() : "null"));

			stopSyncIfNecessary();

			// Fetches all notes without a serverId in local DB
			try {
				localNotesWithourServerId = getLocalNotesWithoutServerId(provider);
			} catch (final RemoteException aException) {
				ShareBoxLogger.e(this, "error while syncing", aException);
				// A provider failure here is counted under numParseExceptions, not
				// numIoExceptions.
				syncResult.stats.numParseExceptions++;
				return;
			}
			ShareBoxLogger.i(this, "local notes without serverId retrieved: "
					+ (localNotesWithourServerId != null ? localNotesWithourServerId.size() : "null"));

			stopSyncIfNecessary();

			// Creates remote notes and update local notes with given serverId
			// created
			for (SBNote noteWithoutServerId : localNotesWithourServerId) {
				if (mStopSync) {
					break;
				}

				// Creates local note on server and add it in remote notes
				SBNote remoteNoteCreated;
				try {

					ShareBoxLogger.v(this, "remote note to create on server: " + noteWithoutServerId);

					remoteNoteCreated = mOperationService.createNoteSynchronous(noteWithoutServerId);
					// The local row is only updated when the server returns a note carrying a
					// server id. Otherwise the note keeps no server id and is offered to the
					// server again on the next sync.
					if ((remoteNoteCreated != null) && remoteNoteCreated.hasServerId()) {

						final ContentValues cv = remoteNoteCreated.toContentValues();
						// Overwrites the local row, found by its local id, with the server's
						// values, which store the new server id so later syncs match it by that
						// id.
						noteCPOperations.add(ContentProviderOperation
								.newUpdate(NotesContract.noteUri(noteWithoutServerId.mId.intValue())).withValues(cv)
								.build());

						numNotesUpdated++;
						ShareBoxLogger.v(this, "remote note created on server: " + remoteNoteCreated);
					}
				} catch (final OperationException aException) {
					ShareBoxLogger.e(this, "error while creating notes on server", aException);
					// A failure for one note is only logged and the loop moves to the next note;
					// no counter in syncResult changes.
					continue;
				}
			}

			stopSyncIfNecessary();

			// Fetches all notes with a serverId in local DB
			try {
				// Queued operations are not applied until the finally block. Rows just created on
				// the server therefore still lack a server id here, and they are not in
				// remoteNotes, so they are neither matched nor deleted in this run.
				localNotesWithServerId = getLocalNotesWithServerId(provider);
			} catch (final RemoteException aException) {
				ShareBoxLogger.e(this, "error while syncing", aException);
				syncResult.stats.numParseExceptions++;
				return;
			}
			ShareBoxLogger.i(this, "local notes with serverId retrieved: "
					+ (localNotesWithServerId != null ? localNotesWithServerId.size() : "null"));

			stopSyncIfNecessary();

			// Indexes local notes by their serverId
			Map<String, SBNote> localNoteByServerId = asNoteByServerId(localNotesWithServerId);

			// Update all notes from server
			for (SBNote remoteNote : remoteNotes) {
				if (mStopSync) {
					break;
				}

				// Removing rather than reading means the map ends up holding only local notes that
				// the server no longer returned.
				final SBNote localNote = localNoteByServerId.remove(remoteNote.mServerId);

				final ContentValues cv = remoteNote.toContentValues();

				ShareBoxLogger.v(this, "localNote: " + (localNote != null ? localNote : "null"));
				ShareBoxLogger.v(this, "remoteNote: " + remoteNote);

				if (localNote == null) {
					ShareBoxLogger.v(this, "create local note cause onserver/notonlocal");
					// Here we have a remote note that doesn't exist in local DB

					noteCPOperations.add(ContentProviderOperation.newInsert(NotesContract.NotesColumns.CONTENT_URI)
							.withValues(cv).build());
					numNotesInserted++;
				} else {

					// Both dates are truncated to whole seconds before comparing. For example,
					// local 10:00:05.800 and remote 10:00:05.200 both become 10:00:05 and count as
					// equal.
					final Calendar calendar = Calendar.getInstance();
					calendar.setTime(localNote.mModificationDate);
					calendar.set(Calendar.MILLISECOND, 0);
					localNote.mModificationDate = calendar.getTime();

					calendar.setTime(remoteNote.mModificationDate);
					calendar.set(Calendar.MILLISECOND, 0);
					remoteNote.mModificationDate = calendar.getTime();

					if (!localNote.isToDelete()) {
						// The local note is pushed only when it is at least as recent as the
						// remote one and flagged for update. In every other case the remote values
						// overwrite the local row, even a newer local note that is not flagged.
						if ((localNote.mModificationDate.after(remoteNote.mModificationDate)
								|| remoteNote.mModificationDate.equals(localNote.mModificationDate))
								&& localNote.isToUpdate()) {
							ShareBoxLogger.v(this,
									"update remote note cause local.modificationDate("
											+ localNote.mModificationDate.getTime() + ")>=remote.modificationDate("
											+ remoteNote.mModificationDate.getTime() + ")");

							// Here we have a remote note that exists on server
							// and we want to
							// push
							try {
								// A push queues no local operation and changes no counter; a
								// failure is only logged, so the local flag stays set for the next
								// sync.
								mOperationService.updateNoteSynchronous(localNote);
							} catch (final OperationException aException) {
								ShareBoxLogger.e(this, "error while deleting note on server", aException);
							}
						} else {
							ShareBoxLogger.v(this, "update local note cause remote.modificationDate>local.modificationDate");
							// Here we have a remote note that exists on server
							// and local and we
							// want to accept
							// remote modifications
							noteCPOperations.add(ContentProviderOperation
									.newUpdate(NotesContract.noteUri(localNote.mId.intValue())).withValues(cv).build());
							numNotesUpdated++;
						}
					} else {
						ShareBoxLogger.v(this, "delete note on server cause isToDelete");
						// Here we have a remote and local note that will be
						// disappear from server AND local db
						try {
							// The local row is deleted only when the server reports success.
							// Otherwise it stays flagged and the delete is retried on the next
							// sync. These deletions are not added to numNotesDeleted.
							if (mOperationService.deleteNoteSynchronous(localNote)) {
								ShareBoxLogger.v(this, "delete note on local cause deleted on server");
								noteCPOperations.add(ContentProviderOperation
										.newDelete(NotesContract.noteUri(localNote.mId.intValue())).build());
							}
						} catch (final OperationException aException) {
							ShareBoxLogger.e(this, "error while deleting note on server", aException);
						}
					}
				}
			}

			stopSyncIfNecessary();

			// These are local notes with a server id that the server did not return; each is
			// removed locally.
			Collection<SBNote> localNotesToDelete = localNoteByServerId.values();

			ShareBoxLogger.i(this, "local notes to delete: " + localNotesToDelete.size());

			for (SBNote localNoteToDelete : localNotesToDelete) {

				if (mStopSync) {
					break;
				}

				ShareBoxLogger.v(this, "delete local note cause notonserver");

				// The delete URI is built by appending the local id to CONTENT_URI rather than
				// through NotesContract.noteUri.
				noteCPOperations.add(ContentProviderOperation.newDelete(
						Uri.withAppendedPath(NotesContract.NotesColumns.CONTENT_URI,
								Integer.toString(localNoteToDelete.mId.intValue()))).build());
				numNotesDeleted++;
			}

			// The stats are written only when every step completes. On cancel or an early return
			// they are left unset, even though queued operations are still applied. The counts
			// reflect queued operations, not confirmed ones.
			syncResult.stats.numInserts = numNotesInserted;
			syncResult.stats.numDeletes = numNotesDeleted;
			syncResult.stats.numUpdates = numNotesUpdated;

		} catch (final StopSyncException aException) {
			ShareBoxLogger.i(this, "Notes syncing has been cancelled");
		} finally {

			// Clears the flag so that a cancel from this run does not stop the next sync.
			mStopSync = false;

			if (!noteCPOperations.isEmpty()) {

				ShareBoxLogger.i(this, "Syncing notes on local db (" + noteCPOperations.size() + " ops. to perform)");

				try {
					// All queued inserts, updates and deletes go in one batch. Any failure is
					// logged and counted as an I/O exception.
					provider.applyBatch(noteCPOperations);
				} catch (final RemoteException | OperationApplicationException aException) {
					ShareBoxLogger.e(this, "error while syncing notes", aException);
					syncResult.stats.numIoExceptions++;
				}
			}
		}
	}

	@Override
	public void onSyncCanceled() {
		super.onSyncCanceled();

		ShareBoxLogger.d(this, "onSyncCanceled called");

		// Only sets the flag; onPerformSync notices it at its next check and ends through its
		// finally block.
		mStopSync = true;
	}
}
