/*
 * Drives the move flow end to end against server.store: a file is put in the store, the move
 * action is taken from the home list, MoveActivity is started with the intent the home screen
 * asked a result for, Archive is picked there, and the result is handed back to the home screen.
 * The first test checks the stored parent and that the row leaves the list. The second deletes the
 * file from the store before confirming and expects the failure toast.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.activity.move.MoveActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import stubserver.Store;

public class MoveTest extends FilesTestCase {

    @Test
    public void movedFileGoesIntoTheChosenFolder() throws Exception {
        final Store.Entry file = server.store.putFile("notes.txt", "hello");
        final Store.Entry archive = server.store.createFolder(server.store.root(), "Archive");
        final MainActivity main = openHome();
        selectAndDo(main, "notes.txt", R.id.menu_move);
        final ShadowActivity.IntentForResult request = lastRequest(main);
        final MoveActivity move = openArchive(request);
        done(move);
        returnResult(main, request.intent, move);

        // file is the entry returned before the move, so this passes only if the store changes
        // that same object's parentId.
        assertEquals(archive.id, (int) file.parentId);
        waitUntil(() -> position(main.findViewById(R.id.listViewItems), "notes.txt") < 0);
    }

    @Test
    public void fileDeletedMeanwhileIsReported() throws Exception {
        final Store.Entry file = server.store.putFile("notes.txt", "hello");
        server.store.createFolder(server.store.root(), "Archive");
        final MainActivity main = openHome();
        selectAndDo(main, "notes.txt", R.id.menu_move);
        final MoveActivity move = openArchive(lastRequest(main));
        // The deletion comes after the destination is picked but before done, so the confirmation
        // meets an item the store no longer holds.
        server.store.delete(List.of(file.id));
        done(move);
        waitForToast(move.getString(R.string.MOVE_FAILED_ITEM_NOT_EXISTS));
    }

    /** The move screen, showing the folder Archive as the destination. */
    private static MoveActivity openArchive(final ShadowActivity.IntentForResult request) {
        final MoveActivity move = start(MoveActivity.class, request.intent);
        final ListView folders = move.findViewById(R.id.listViewItems);
        // The folder list loads asynchronously, so the click waits until Archive has a row;
        // position gives a negative value while it is missing.
        waitUntil(() -> position(folders, "Archive") >= 0);
        folders.performItemClick(null, position(folders, "Archive"), 0);
        // Waiting for the MOVE_TO_X text confirms the screen took Archive as its destination
        // before the caller confirms.
        waitForText(move, move.getString(R.string.MOVE_TO_X, "Archive"));
        return move;
    }
}
