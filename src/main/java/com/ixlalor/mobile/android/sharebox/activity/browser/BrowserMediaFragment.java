/*
 * Work starts in onAttach, which creates the gallery service and takes the shared image loader.
 * onCreateView then wires the grid and the custom action bar, and onViewCreated reads the gallery
 * on a worker thread and goes back to the UI thread to fill the grid. A single adapter shows
 * either albums or the items of one album, and getView picks its layout by the type of each entry.
 * The selection fields are read by the cells, the count on the done button and returnSelection.
 * Both fields change only in selectOrDeselect, which keeps the album choice and the file choice
 * apart.
 */
package com.ixlalor.mobile.android.sharebox.activity.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseSherlockFragment;
import com.ixlalor.mobile.android.sharebox.databinding.FragmentMediaBrowserBinding;
import com.ixlalor.mobile.android.sharebox.databinding.GriditemLocalgalleryItemBinding;
import com.ixlalor.mobile.android.sharebox.service.AdvImageLoader;
import com.ixlalor.mobile.android.sharebox.service.localgallery.LocalGalleryAlbum;
import com.ixlalor.mobile.android.sharebox.service.localgallery.LocalGalleryItem;
import com.ixlalor.mobile.android.sharebox.service.localgallery.LocalGalleryService;
import com.ixlalor.mobile.android.sharebox.ui.utils.DialogsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Picks media from the device's gallery (LocalGalleryService): either photos and videos of one
 * album, returned in EXTRA_FILES, or one whole album, returned in EXTRA_FILES_WITH_PARENTS with
 * its folder and files so that the same folder is created on the server.
 */
public class BrowserMediaFragment extends BaseSherlockFragment {
    /**
     * Holds a HashSet of File. returnSelection takes one branch only, so this extra and
     * EXTRA_FILES_WITH_PARENTS are never both set.
     */
    public static final String EXTRA_FILES = "EXTRA_FILES";
    /**
     * Holds a HashMap with one entry. Its key is the parent directory of the album's first file,
     * and its value is every file of that album.
     */
    public static final String EXTRA_FILES_WITH_PARENTS = "EXTRA_FILES_WITH_PARENTS";

    /**
     * Null from onDestroyView until the next onCreateView. showAlbum checks it because the worker
     * thread can finish after the view is gone.
     */
    private FragmentMediaBrowserBinding binding;
    private TextView mAbDoneTv;
    /**
     * Created in onAttach, so it is ready before onCreateView and the worker thread use it.
     */
    private LocalGalleryService mLocalGalleryService;
    private AdvImageLoader mAdvImageLoader;
    /**
     * At the top level the entries are LocalGalleryAlbum objects; inside an album they are
     * LocalGalleryItem objects.
     */
    private final MediaAdapter mAdapter = new MediaAdapter();

    /** The album shown, or null for the list of albums. */
    private LocalGalleryAlbum mCurrentAlbum;
    /**
     * Non-null only while a whole album is chosen, and then mSelectedFiles is empty.
     */
    private LocalGalleryAlbum mSelectedAlbum;
    /**
     * Uses File rather than the item objects, so two items with the same path count as one
     * selection.
     */
    private final HashSet<File> mSelectedFiles = new HashSet<>();

    private final class MediaAdapter extends BaseAdapter {
        private final List<Object> entries = new ArrayList<>();

        /**
         * The entries are copied into the adapter's own list, and then the grid is redrawn.
         */
        void populate(List<?> newEntries) {
            entries.clear();
            entries.addAll(newEntries);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is bound rather than inflated again, which reuses its views.
            final GriditemLocalgalleryItemBinding cell = convertView == null
                    ? GriditemLocalgalleryItemBinding.inflate(getLayoutInflater(), parent, false)
                    : GriditemLocalgalleryItemBinding.bind(convertView);
            final Object entry = getItem(position);
            final LocalGalleryItem item;
            if (entry instanceof LocalGalleryAlbum) {
                final LocalGalleryAlbum album = (LocalGalleryAlbum) entry;
                // The album's thumbnail and video badge come from this item, which may be null.
                // The badge check and displayThumbnail both handle null.
                item = mLocalGalleryService.getAlbumItem(album);
                cell.textViewName.setText(album.name);
                cell.textViewCount.setText(String.valueOf(mLocalGalleryService.getItems(album).size()));
                cell.imageViewIcon.setImageResource(R.drawable.ic_type_folder);
                cell.checkBoxSelect.setChecked(album.equals(mSelectedAlbum));
            } else {
                item = (LocalGalleryItem) entry;
                cell.textViewName.setText(new File(item.path).getName());
                // The count and icon are cleared because this cell may have been recycled from an
                // album cell.
                cell.textViewCount.setText(null);
                cell.imageViewIcon.setImageDrawable(null);
                // Builds a File from the path so the lookup matches the Files that
                // selectOrDeselect adds.
                cell.checkBoxSelect.setChecked(mSelectedFiles.contains(new File(item.path)));
            }
            cell.imageViewIsVideo.setVisibility(
                    item != null && item.type == LocalGalleryAlbum.LocalGalleryType.VIDEO ? View.VISIBLE : View.GONE);
            displayThumbnail(cell, item);
            // Rebound on every call because a recycled cell may still point at another entry. Taps
            // here select an album without opening it.
            cell.linearLayoutSelect.setOnClickListener(v -> selectOrDeselect(entry));
            cell.checkBoxSelect.setOnClickListener(v -> selectOrDeselect(entry));
            return cell.getRoot();
        }
    }

    private void displayThumbnail(GriditemLocalgalleryItemBinding cell, LocalGalleryItem item) {
        // Stops any pending load for this view first, so a recycled cell does not later show an
        // older entry's image.
        mAdvImageLoader.cancelImageLoading(cell.imageViewPhoto);
        final String path = item == null ? null : mLocalGalleryService.getThumbnailPath(item);
        mAdvImageLoader.displayImage(path == null && item != null ? "file://" + item.path
                : path != null ? "file://" + path : null, null, cell.imageViewPhoto, R.drawable.ic_image, false, true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mLocalGalleryService = new LocalGalleryService(context.getApplicationContext());
        mAdvImageLoader = getShareBoxApplication().getAdvImageLoader();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMediaBrowserBinding.inflate(inflater, container, false);
        binding.grid.setAdapter(mAdapter);
        // Tapping an album cell opens the album, and tapping a media cell toggles it.
        binding.grid.setOnItemClickListener((parent, view, position, id) -> {
            final Object entry = mAdapter.getItem(position);
            if (entry instanceof LocalGalleryAlbum) {
                showAlbum((LocalGalleryAlbum) entry);
            } else {
                selectOrDeselect(entry);
            }
        });
        // Runs here so mAbDoneTv exists before any selection updates its text.
        setCustomActionBar();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The gallery is read once, off the main thread.
        new Thread(() -> {
            mLocalGalleryService.intializeIfNecessary();
            // The fragment may be detached by the time the read ends, so the result is dropped
            // when there is no activity.
            final Activity activity = getActivity();
            if (activity != null) {
                // Reopens mCurrentAlbum, so a recreated view returns to the album it last showed.
                // When that field is null the album list is shown.
                activity.runOnUiThread(() -> showAlbum(mCurrentAlbum));
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that showAlbum ignores late calls.
        binding = null;
    }

    /**
     * Back from an album shows the albums again.
     */
    @Override
    public boolean onBackPressed() {
        if (mCurrentAlbum == null) {
            return false;
        }
        showAlbum(null);
        return true;
    }

    private void showAlbum(LocalGalleryAlbum album) {
        if (binding == null) {
            return;
        }
        // Set before the grid is filled, so that onBackPressed knows which level is showing.
        mCurrentAlbum = album;
        if (album == null) {
            binding.currentAlbum.setText(R.string.GALLERY_ROOT);
            mAdapter.populate(mLocalGalleryService.getAlbums());
        } else {
            binding.currentAlbum.setText(album.name);
            mAdapter.populate(mLocalGalleryService.getItems(album));
        }
        // Scrolls back to the top for the new level.
        binding.grid.setSelection(0);
    }

    /**
     * One album, or media of one album: choosing the one drops the other.
     */
    private void selectOrDeselect(Object entry) {
        if (entry instanceof LocalGalleryAlbum) {
            // Choosing an album drops the files, and choosing the same album again clears it.
            mSelectedFiles.clear();
            mSelectedAlbum = entry.equals(mSelectedAlbum) ? null : (LocalGalleryAlbum) entry;
        } else {
            mSelectedAlbum = null;
            final File file = new File(((LocalGalleryItem) entry).path);
            // remove returns false when the file is absent, so the same call both adds and
            // removes.
            if (!mSelectedFiles.remove(file)) {
                mSelectedFiles.add(file);
            }
        }
        mAdapter.notifyDataSetChanged();
        // An album counts its items. For an album of 12 items the button shows the ADD text
        // followed by " (12)".
        final int count = mSelectedAlbum != null ? mLocalGalleryService.getItems(mSelectedAlbum).size()
                : mSelectedFiles.size();
        mAbDoneTv.setText(count == 0 ? getString(R.string.ADD) : getString(R.string.ADD) + " (" + count + ")");
    }

    private void returnSelection() {
        final Intent intent = new Intent();
        if (mSelectedAlbum != null) {
            final Collection<File> files = new ArrayList<>();
            for (LocalGalleryItem item : mLocalGalleryService.getItems(mSelectedAlbum)) {
                files.add(new File(item.path));
            }
            final HashMap<File, Collection<File>> filesWithParents = new HashMap<>();
            filesWithParents.put(files.iterator().next().getParentFile(), files);
            intent.putExtra(EXTRA_FILES_WITH_PARENTS, filesWithParents);
        } else if (!mSelectedFiles.isEmpty()) {
            intent.putExtra(EXTRA_FILES, mSelectedFiles);
        } else {
            // With nothing chosen, no result is set and the screen stays open.
            DialogsKt.showWarningDialog(requireContext(), R.string.MSG_ERROR_FILE_SELECTION_NOT_ALLOWED);
            return;
        }
        requireActivity().setResult(Activity.RESULT_OK, intent);
        requireActivity().finish();
    }

    private void setCustomActionBar() {
        final ActionBar ab = getSupportActionBar();
        final View v = LayoutInflater.from(ab.getThemedContext()).inflate(R.layout.view_ab_upload_discard, null);
        v.findViewById(R.id.actionbar_done).setOnClickListener(view -> returnSelection());
        mAbDoneTv = v.findViewById(R.id.actionbar_done).findViewById(R.id.text);
        mAbDoneTv.setText(R.string.ADD);
        v.findViewById(R.id.actionbar_discard).setOnClickListener(view -> requireActivity().finish());
        // The mask covers custom view, title and home, but only the custom view is left switched
        // on.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        ab.setCustomView(v, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
