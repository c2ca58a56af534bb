/*
 * Tests the shares tab on the home screen. One test disables a share and then deletes it through
 * its cell's settings popup. The other turns on the menu filter that hides disabled shares and
 * checks that the choice is saved. chooseInSettings opens the first cell's popup and runs one of
 * its items.
 */
package com.ixlalor.mobile.android.sharebox.activity.share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;

import com.ixlalor.mobile.android.sharebox.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import stubserver.Store;

/** The shares tab lists the shares, and disables or deletes one. */
public class ShareTabTest extends ShareTestCase {

    private static void chooseInSettings(final GridView grid, final int menuId) {
        // The popup that opens is fetched as the latest popup menu. Its click listener is then
        // called directly with the item found by its id.
        grid.getChildAt(0).findViewById(R.id.buttonSettings).performClick();
        final PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuId));
        // idle lets the main-looper work that the menu item queued run before the caller starts
        // waiting.
        idle();
    }

    @Test
    public void shareIsListedThenDisabledThenDeleted() throws Exception {
        final Store.Entry file = server.store.putFile("notes.txt", "hello");
        final Store.Share share = server.store.createShare("MAIL", List.of(file.id), false);
        server.store.addRecipient(share, "bob@example.com", null, null);
        final GridView grid = openShares(1);
        assertTrue(shows(grid, "notes.txt"));

        chooseInSettings(grid, R.id.menu_disable);
        // Disabling must reach both the server's share and the overlay on the cell.
        waitUntil(() -> !share.isEnabled
                && grid.getChildAt(0).findViewById(R.id.viewDisabledOverlay).getVisibility() == View.VISIBLE);

        chooseInSettings(grid, R.id.menu_delete);
        // Deletion must empty both the server's share list and the grid's adapter.
        waitUntil(() -> server.store.shares.isEmpty() && grid.getAdapter().getCount() == 0);
        assertFalse(shows(grid, "notes.txt"));
    }

    @Test
    public void disabledSharesCanBeHidden() throws Exception {
        final Store.Entry file = server.store.putFile("notes.txt", "hello");
        server.store.createShare("DIRECT_LINK", List.of(file.id), false);
        // The second share is disabled before the tab opens, so openShares(2) waits until both
        // shares are shown.
        server.store.createShare("DIRECT_LINK", List.of(file.id), false).isEnabled = false;
        final GridView grid = openShares(2);
        shadowOf(main).clickMenuItem(R.id.menu_filter_disabled);
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        // The filter is also stored in preferences, not only applied to the grid.
        assertTrue(app.preferencesService.hideDisabledShares());
    }
}
