/*
 * Runs the gallery sync adapter the way the system's sync manager would, then checks what was
 * fetched and cached. One test turns sync on and preloads from the settings screen, then checks
 * the albums, the cached thumbnail and preview, and the success notification. The other shows that
 * a sync with no extras fetches nothing on cellular and fetches the album on Wi-Fi. runSync binds
 * the adapter's service, starts a sync with a context that flags completion, and waits for that
 * flag.
 */
package com.ixlalor.mobile.android.sharebox.gallerysync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Process;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.SignedInTestCase;
import com.ixlalor.mobile.android.sharebox.activity.settings.gallery.SettingsGalleryActivity;
import com.ixlalor.mobile.android.sharebox.auth.ShareBoxAccountUtils;
import com.ixlalor.mobile.android.sharebox.model.bean.Album;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GallerySyncTest extends SignedInTestCase {

    /**
     * The sync authority used for the account checks and for startSync.
     */
    private static final String AUTHORITY = "com.ixlalor.sosphotos.gallery.stub.provider";

    /** What the system's sync manager does to run a sync: binds the adapter's service and starts it. */
    private void runSync(final Account account, final Bundle extras) throws Exception {
        // A new adapter each time: the last one may still be ending its thread after onFinished,
        // and would answer that a sync is in progress.
        ReflectionHelpers.setStaticField(GallerySyncService.class, "sSyncAdapter", null);
        final GallerySyncService service = Robolectric.buildService(GallerySyncService.class).create().get();
        // Binding with the SyncAdapter action returns the adapter's binder, wrapped here as an
        // ISyncAdapter proxy.
        final ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        final AtomicBoolean finished = new AtomicBoolean();
        // startSync is made to look like a call from the system uid. The uid is set back
        // afterwards, so later binder calls see the app's own uid again.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(final SyncResult result) {
                // Only completion is recorded. The SyncResult is not inspected.
                finished.set(true);
            }
        }, AUTHORITY, account, extras);
        ShadowBinder.setCallingUid(Process.myUid());
        waitUntil(finished::get);
    }

    @Test
    public void preloadCachesTheAlbumsAndTheirThumbnails() throws Exception {
        signIn();
        server.store.putFile("Holidays/beach.jpg", "a photo");
        final SettingsGalleryActivity screen = start(SettingsGalleryActivity.class);
        final Account account = ShareBoxAccountUtils.getAccount(app);
        click(screen, R.id.cbx_gallery_sync);
        // Ticking the checkbox must turn on automatic sync for the account at once.
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));

        click(screen, R.id.btn_preload);
        final ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(account, AUTHORITY);
        // Preload asks for exactly one sync. Its recorded extras are passed to runSync, because
        // the request is only recorded and no adapter is run for it.
        assertEquals(1, sync.syncRequests);
        runSync(account, sync.syncExtras);

        final List<Album> albums = app.getModelBeanService().getAlbums();
        // The album takes its name from the folder that holds the photo.
        assertEquals("Holidays", albums.get(0).name);
        final Item photo = app.getModelBeanService().getAlbumItems(albums.get(0).itemId).get(0);
        assertEquals("beach.jpg", photo.name);
        assertTrue(app.getPathService().getPrivateCacheItemThumbnailFile(photo).exists());
        assertTrue(app.getPathService().getPrivateCacheItemPreviewFile(photo).exists());
        // The notification's text is read from its extras under "android.text", the key that
        // Notification.EXTRA_TEXT names.
        assertEquals(screen.getString(R.string.PRELOAD_ALBUMS_SUCCESS), shadowOf(
                app.getSystemService(NotificationManager.class)).getNotification(42).extras.getString("android.text"));
    }

    @Test
    public void theDailySyncWaitsForWifi() throws Exception {
        signIn();
        server.store.putFile("Holidays/beach.jpg", "a photo");
        final Account account = ShareBoxAccountUtils.getAccount(app);
        useNetwork(NetworkCapabilities.TRANSPORT_CELLULAR);
        // An empty Bundle, unlike the extras of the preload request, stands for the daily sync.
        runSync(account, new Bundle());
        // On cellular the sync caches no album.
        assertTrue(app.getModelBeanService().getAlbums().isEmpty());
        useNetwork(NetworkCapabilities.TRANSPORT_WIFI);
        runSync(account, new Bundle());
        assertEquals(1, app.getModelBeanService().getAlbums().size());
    }
}
