/*
 * Puts two JPEGs of different colours in one server folder, so the first album holds two photos.
 * Tapping the first photo must open DiaporamaActivity with both photos in its pager, titled with
 * the tapped photo's name. Starting the slideshow from its menu must hide the action bar and turn
 * the page on its own. The title then follows the grid's second item.
 */
package com.ixlalor.mobile.android.sharebox.activity.diaporama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.GridView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.viewpager.widget.ViewPager;

import com.ixlalor.mobile.android.sharebox.MediaTestCase;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import org.junit.Test;

import java.awt.Color;

public class SlideshowTest extends MediaTestCase {

    @Test
    public void tappingAPhotoOpensTheSlideshowWhichPlaysTheAlbum() throws Exception {
        server.store.putFile("Holidays/beach.jpg", jpeg(Color.BLUE));
        server.store.putFile("Holidays/sun.jpg", jpeg(Color.YELLOW));
        final MainActivity main = openHome();
        final GridView grid = openFirstAlbum(main, 2);
        final Item first = (Item) grid.getAdapter().getItem(0);

        grid.getChildAt(0).performClick();
        final Intent intent = waitForStartedActivity(main);
        assertEquals(DiaporamaActivity.class.getName(), intent.getComponent().getClassName());
        final DiaporamaActivity slideshow = start(DiaporamaActivity.class, intent);
        final ViewPager pager = slideshow.findViewById(R.id.viewPagerDiapo);
        // The pager's adapter is filled after the activity starts, so the test waits for it to
        // exist and hold both photos.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals(first.name, slideshow.getSupportActionBar().getTitle());
        // The starting page is recorded because the test only needs the page to change, whatever
        // page it starts on.
        final int start = pager.getCurrentItem();

        final ActionMenuView menu = slideshow.findViewById(R.id.menuView);
        menu.getMenu().performIdentifierAction(R.id.menu_slideshow, 0);
        assertFalse(slideshow.getSupportActionBar().isShowing());
        waitUntilLater(() -> pager.getCurrentItem() != start);
        // The grid's order gives the expected next title: the item at position 1 follows the
        // tapped one at position 0.
        final String next = ((Item) grid.getAdapter().getItem(1)).name;
        assertEquals(next, slideshow.getSupportActionBar().getTitle());
    }
}
