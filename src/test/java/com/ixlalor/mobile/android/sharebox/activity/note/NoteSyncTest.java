/*
 * Runs the notes screen end to end. A note typed in the details screen is handed back through the
 * activity result and must request exactly one sync. It reaches the stub server through the sync
 * adapter, and a later server-side edit with a newer modification date comes back into the grid.
 * The second test checks that text typed before the details screen is recreated is the text that
 * gets saved. The sync helper stands in for the system's sync run. It binds the sync service,
 * reads its static adapter by reflection and runs onPerformSync on a separate thread while the
 * test thread waits.
 */
package com.ixlalor.mobile.android.sharebox.activity.note;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncResult;
import android.content.SyncStatusObserver;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.auth.ShareBoxAccountUtils;
import com.ixlalor.mobile.android.sharebox.model.json.ISO8601Utils;
import com.ixlalor.mobile.android.sharebox.note.NoteColors;
import com.ixlalor.mobile.android.sharebox.note.db.NotesContract;
import com.ixlalor.mobile.android.sharebox.note.db.NotesService;
import com.ixlalor.mobile.android.sharebox.note.sync.NotesSyncAdapter;
import com.ixlalor.mobile.android.sharebox.note.sync.NotesSyncService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

/**
 * Installs the shadow below for every test in this class.
 */
@Config(shadows = NoteSyncTest.SyncStatusShadow.class)
public class NoteSyncTest extends ShareBoxTestCase {

    /** Robolectric's content resolver has no sync status listeners, which the notes screen registers. */
    @Implements(ContentResolver.class)
    public static class SyncStatusShadow extends ShadowContentResolver {
        /**
         * Returns the observer itself as the handle, so the screen gets a non-null value to pass
         * back on removal; no status change is ever delivered to it.
         */
        @Implementation
        protected static Object addStatusChangeListener(final int mask, final SyncStatusObserver callback) {
            return callback;
        }

        /**
         * Nothing was registered, so there is nothing to drop.
         */
        @Implementation
        protected static void removeStatusChangeListener(final Object handle) {
        }
    }

    @Test
    public void aNewNoteGoesToTheServerAndItsChangeOnTheServerComesBack() throws Exception {
        final MainActivity main = openHome();
        click(main, R.id.tab_note);
        final GridView grid = main.findViewById(R.id.gridViewNotes);
        // The grid's adapter is set later, so the test waits for it before using the grid.
        waitUntil(() -> grid.getAdapter() != null);

        shadowOf(main).clickMenuItem(R.id.menu_add);
        // lastRequest gives the intent the screen started for a result, so this same request is
        // later answered with returnResult.
        final ShadowActivity.IntentForResult request = lastRequest(main);
        assertEquals(NoteDetailsActivity.class.getName(), request.intent.getComponent().getClassName());
        final NoteDetailsActivity details = start(NoteDetailsActivity.class, request.intent);
        ((EditText) details.findViewById(R.id.editTextContent)).setText("Buy milk");
        details.onBackPressed();
        // Pressing back ends the details screen; waitUntilLater allows the finish to come after
        // posted work.
        waitUntilLater(details::isFinishing);
        final Account account = ShareBoxAccountUtils.getAccount(main);
        // The count is read before the result is returned, so the assertion below sees exactly one
        // new sync request.
        final int syncRequests = ShadowContentResolver.getStatus(account, NotesContract.AUTHORITY).syncRequests;
        returnResult(main, request.intent, details);
        waitUntil(() -> grid.getChildCount() == 1);
        assertEquals(syncRequests + 1, ShadowContentResolver.getStatus(account, NotesContract.AUTHORITY).syncRequests);

        sync(account);
        assertEquals(1, server.store.notes.size());
        final JsonObject note = server.store.notes.values().iterator().next();
        assertEquals("Buy milk", note.get("content").getAsString());

        // The store is edited under its monitor, the same lock the test takes whenever it reads or
        // changes the store while the server may run.
        synchronized (server.store) {
            note.addProperty("content", "Buy milk and bread");
            // The modification date is set a minute ahead, so the server copy is newer than the
            // note the device last sent.
            note.addProperty("modificationDate", ISO8601Utils.format(new Date(System.currentTimeMillis() + 60_000)));
        }
        sync(account);
        // The first grid cell shows the server's text only once the second sync has written it
        // locally.
        waitUntil(() -> "Buy milk and bread".equals(
                ((TextView) grid.getChildAt(0).findViewById(R.id.text)).getText().toString()));
    }

    @Test
    public void anEditOfANoteSurvivesARotation() throws Exception {
        final MainActivity main = openHome();
        click(main, R.id.tab_note);
        final GridView grid = main.findViewById(R.id.gridViewNotes);
        waitUntil(() -> grid.getAdapter() != null);
        NotesService.createNote(main, "Buy milk", NoteColors.defaultColor());
        waitUntil(() -> grid.getChildCount() == 1);
        final Account account = ShareBoxAccountUtils.getAccount(main);
        // Syncing first puts the note on the server, so the final check reads the edited note
        // there.
        sync(account);

        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        final ShadowActivity.IntentForResult request = lastRequest(main);
        final ActivityController<NoteDetailsActivity> controller =
                Robolectric.buildActivity(NoteDetailsActivity.class, request.intent).setup();
        ((EditText) controller.get().findViewById(R.id.editTextContent)).setText("Buy milk and bread");
        // recreate destroys and rebuilds the details screen as a rotation would; the typed text
        // must reach the new instance through saved state.
        controller.recreate();
        final NoteDetailsActivity rotated = controller.get();
        rotated.onBackPressed();
        waitUntilLater(rotated::isFinishing);
        returnResult(main, request.intent, rotated);
        sync(account);
        assertEquals("Buy milk and bread", server.store.notes.values().iterator().next().get("content").getAsString());
    }

    /**
     * What the system does when it runs the sync the app asked for: it binds the app's sync
     * service and runs its adapter on a thread of its own.
     */
    private void sync(final Account account) {
        // The service is created and bound before its static adapter field is read by reflection.
        Robolectric.buildService(NotesSyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter"));
        final NotesSyncAdapter adapter = ReflectionHelpers.getStaticField(NotesSyncService.class, "sSyncAdapter");
        final ContentProviderClient provider =
                app.getContentResolver().acquireContentProviderClient(NotesContract.AUTHORITY);
        final SyncResult result = new SyncResult();
        // The adapter runs off the main looper, as the system runs it on a thread of its own; the
        // test thread polls until the thread ends.
        final Thread thread = new Thread(
                () -> adapter.onPerformSync(account, new Bundle(), NotesContract.AUTHORITY, provider, result));
        thread.start();
        waitUntil(() -> !thread.isAlive());
        // The provider client is closed only after the sync thread has stopped using it.
        provider.close();
        // An I/O failure counted in the sync result fails the test instead of passing unnoticed.
        assertEquals(0, result.stats.numIoExceptions);
    }
}
