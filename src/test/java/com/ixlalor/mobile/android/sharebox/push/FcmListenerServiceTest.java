/*
 * Feeds FCM callbacks into a fresh FcmListenerService and checks what it does. A new token gets
 * registered with the server. Each message builds a notification whose intents open MainActivity
 * with the right extras. message addresses the data to the signed-in account, notification reads a
 * posted notification by its id, and opens returns the intent saved in a PendingIntent.
 */
package com.ixlalor.mobile.android.sharebox.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.SignedInTestCase;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import stubserver.Store;

public class FcmListenerServiceTest extends SignedInTestCase {

    private FcmListenerService service() {
        // Each call builds and creates a new service instance.
        return Robolectric.buildService(FcmListenerService.class).create().get();
    }

    /** A message to this user, with these data keys and values. */
    private RemoteMessage message(final String... data) {
        final RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("userId", String.valueOf(server.store.account.userId));
        // The arguments are read as key, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException at data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            builder.addData(data[i], data[i + 1]);
        }
        return builder.build();
    }

    private Notification notification(final int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static Intent opens(final Notification notification) {
        // Robolectric keeps the intent that a PendingIntent was made from. That intent is what
        // tapping the notification would send.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aNewTokenIsRegisteredForThisDevice() throws Exception {
        signIn();
        service().onNewToken("token-1");
        // Registration happens in the background and ends when the preference flag is set.
        waitUntil(() -> app.preferencesService.isFCMTokenPushed());
        // The token map is read under the store's monitor and copied into a list, so it compares
        // equal to List.of.
        synchronized (server.store) {
            assertEquals(List.of("token-1"), List.copyOf(server.store.pushTokens.values()));
        }
    }

    @Test
    public void filesAddedToAShareOpenTheFolder() throws Exception {
        signIn();
        final Store.Entry photo = server.store.putFile("Team/photo.jpg", "jpg");
        // itemId is the photo's parent folder, so the notification should open that folder.
        service().onMessageReceived(message("type", "2", "itemId", String.valueOf(photo.parentId),
                "modifierName", "Bob", "folderName", "Team", "nbElements", "3"));
        final Intent open = opens(notification(25031421));
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        final MainActivity main = start(MainActivity.class, open);
        final ListView list = main.findViewById(R.id.listViewItems);
        // The adapter is null until the folder loads. The first listed item must be the photo.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && "photo.jpg".equals(((Item) list.getAdapter().getItem(0)).name));
    }

    @Test
    public void aFinishedImportOpensItsFolder() throws Exception {
        signIn();
        service().onMessageReceived(message("type", "1", "itemId", "7", "success", "true", "toImport", "2",
                "imported", "2"));
        final Intent open = opens(notification(25031420));
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The message's itemId of 7 becomes the parent id extra.
        assertEquals(7, open.getIntExtra(MainActivity.EXTRA_PARENT_ID, -1));
    }

    @Test
    public void aFinishedImportLeavesTheFilesAddedNotificationOnItsFolder() throws Exception {
        signIn();
        service().onMessageReceived(message("type", "2", "itemId", "5", "modifierName", "Bob", "folderName", "Team",
                "nbElements", "3"));
        service().onMessageReceived(message("type", "1", "itemId", "7", "success", "true", "toImport", "2",
                "imported", "2"));
        // The import notification posted later uses its own id, so the earlier notification still
        // opens folder 5.
        assertEquals(5, opens(notification(25031421)).getIntExtra(MainActivity.EXTRA_PARENT_ID, -1));
        assertEquals(7, opens(notification(25031420)).getIntExtra(MainActivity.EXTRA_PARENT_ID, -1));
    }

    @Test
    public void anInvitationOffersToLinkTheSharedFolder() throws Exception {
        signIn();
        service().onMessageReceived(message("type", "3", "shareId", "12", "sharedFolder", "Team",
                "shareCreator", "Bob", "shareKey", "k3y"));
        // The invitation is looked up by the hash code of its share id string, so each share id
        // gets its own notification.
        final Notification notification = notification("12".hashCode());
        assertEquals("12", opens(notification).getStringExtra(MainActivity.EXTRA_LINK_SHARE_ID));
        // The first action's PendingIntent carries the share key and asks MainActivity to link the
        // share automatically.
        final Intent link = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("k3y", link.getStringExtra(MainActivity.EXTRA_LINK_SHARE_KEY));
        assertTrue(link.getBooleanExtra(MainActivity.EXTRA_LINK_SHARE_AUTO_LINK, false));
    }
}
