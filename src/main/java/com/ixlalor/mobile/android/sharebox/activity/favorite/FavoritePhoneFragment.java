/*
 * Phone-layout file browser narrowed to favorites. At the root it lists only directories and files
 * that have a sync state, and searches run through the favorite search task. It hides the add
 * action, shows a sync action outside search results that is enabled only when online, and turns
 * off moving selected items. It keeps at most one search task; a new search, going back or
 * destroying the view cancels the previous one.
 */
package com.ixlalor.mobile.android.sharebox.activity.favorite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.diaporama.source.DiaporamaSource;
import com.ixlalor.mobile.android.sharebox.activity.diaporama.source.StaticItemDiaporamaSource;
import com.ixlalor.mobile.android.sharebox.activity.file.fragment.FileFragment;
import com.ixlalor.mobile.android.sharebox.activity.file.fragment.FilePhoneFragment;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;

import java.util.List;

public class FavoritePhoneFragment extends FilePhoneFragment {
    /**
     * The pending search, replaced by each searchItems call and set to null once cancelled.
     */
    private FileFragment.FavoriteSearchTask searchAsyncTask;

    @Override
    protected boolean backContext() {
        // The pending search is cancelled before going back, so it does not keep running for a
        // context that was left.
        cancelSearchTask();
        return super.backContext();
    }

    private void cancelSearchTask() {
        if (searchAsyncTask != null) {
            // cancel(false) does not interrupt a running search; AsyncTask then calls onCancelled
            // instead of onPostExecute.
            searchAsyncTask.cancel(false);
            searchAsyncTask = null;
        }
    }

    @Override
    protected List<Item>[] getDirectoryAndFileItemsFromDB(final Item currentDirectory) {
        // At the root, a two-element array is returned: index 0 holds directories and index 1
        // holds files passed through withItemCreator. Any other directory uses the parent query.
        if (isRoot(currentDirectory)) {
            List<Item> items = databaseService.getHasSyncStateRootDirItems();
            @SuppressWarnings("unchecked") List<Item>[] outputList = new List[2];
            outputList[0] = items;
            outputList[1] = ItemUtils.withItemCreator(databaseService.getHasSyncStateRootFileItems());
            return outputList;
        } else {
            return super.getDirectoryAndFileItemsFromDB(currentDirectory);
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A search still running when the view is destroyed is cancelled here.
        cancelSearchTask();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean result = super.onOptionsItemSelected(item);

        // The parent's handling comes first; the sync action is only checked for items it did not
        // handle.
        if (!result) {
            switch (item.getItemId()) {
                case R.id.menu_launchsync:
                    onMenuSync();
                    return true;
            }
        }
        return result;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.menu_add).setVisible(false);
        menu.findItem(R.id.menu_add).setEnabled(false);
        // Hidden while search results are shown and disabled offline; the host invalidates the
        // menu on connectivity changes, so this is re-evaluated.
        menu.findItem(R.id.menu_launchsync).setVisible(!isCurrentContextSearchItem());
        menu.findItem(R.id.menu_launchsync).setEnabled(isOnline());
    }

    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Favorite-specific empty-folder message and root title replace the parent's values once
        // the view exists.
        directoryEmptyMsg = R.string.EMPTY_FAVORITE_EXPLAIN;
        parentRootName = getString(R.string.MY_DOCUMENTS_FAVORITES);
    }

    @Override
    protected void searchItems(final String searchString) {
        cancelSearchTask();
        searchAsyncTask = new FileFragment.FavoriteSearchTask(searchString);
        searchAsyncTask.execute();
    }

    @Override
    public boolean showDiaporama(DiaporamaSource diaporamaSource) {
        // Rebuilds the slideshow source from the galleryable items in the full listing, keeping
        // the selected item and sort type, with false as the last argument.
        diaporamaSource = new StaticItemDiaporamaSource(diaporamaSource.selectedItem(),
                ItemUtils.getGalleryableItems(this.getAllItems()), diaporamaSource.sortType(), false);
        return super.showDiaporama(diaporamaSource);
    }

    @Override
    protected boolean selectionAcceptMoveFeature() {
        // Moving items is not offered for a selection made in favorites.
        return false;
    }
}
