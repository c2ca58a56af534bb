/*
 * Lets the user browse the device file system, starting at external storage, and pick either
 * several files or a single directory. Directory listings are read on a background thread, sorted,
 * and handed back to the UI thread to refill the list adapter. The selected set is shared by row
 * checkboxes, row clicks and the action bar counter. The custom action bar "done" button returns
 * the selection as an extra before finishing, and "discard" finishes without a result. Back
 * navigates to the parent directory until the root is reached.
 */
package com.ixlalor.mobile.android.sharebox.activity.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseSherlockFragment;
import com.ixlalor.mobile.android.sharebox.ui.utils.DialogsKt;
import com.ixlalor.mobile.android.sharebox.utils.FileUtils;
import com.ixlalor.mobile.android.sharebox.utils.FormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Selection rule kept by selectOrDeselect: the set holds either any number of plain files or
 * exactly one directory, never a mix.
 */
public class BrowserFileFragment extends BaseSherlockFragment {
    public static final String EXTRA_FILES = "EXTRA_FILES";

    private ListView mListViewFiles;
    private TextView mAbDoneTv;
    private TextView mCurrentDirTv;

    private FileAdapter mFileAdapter;
    /**
     * Only a directory clears it on navigation; it is returned as the EXTRA_FILES extra when done
     * is tapped.
     */
    private HashSet<File> mSelection = new HashSet<>();
    /**
     * Set by loadFiles on the background thread; back and updatePath read it to find the parent
     * and show the path.
     */
    private File currentDirectory;

    /**
     * Rows are reused by the ListView, so each bind rewrites the icon, text, check state and
     * listeners from the current file.
     */
    private final class FileAdapter extends BaseAdapter {
        private List<File> files = new ArrayList<File>();

        private class ViewHolder {
            ImageView imageViewIcon;
            TextView textViewName;
            TextView textViewDetail;
            CheckBox checkBoxItem;
            View cbxContainer;
        }

        @Override
        public int getCount() {
            if (files == null) {
                return 0;
            } else {
                return files.size();
            }
        }

        @Override
        public File getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // If we don't have a View, inflate one and cache the desired views
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.listitem_disk_filedir, parent, false);
            }

            // The ViewHolder is kept in the row's tag, so a recycled row skips the findViewById
            // lookups.
            ViewHolder vh = (ViewHolder) convertView.getTag();

            if (vh == null) {
                vh = new ViewHolder();
                vh.imageViewIcon = convertView.findViewById(R.id.imageViewIcon);
                vh.textViewName = convertView.findViewById(R.id.textViewName);
                vh.textViewDetail = convertView.findViewById(R.id.textViewDetail);
                vh.checkBoxItem = convertView.findViewById(R.id.checkBoxItem);
                vh.cbxContainer = convertView.findViewById(R.id.cbx_container);
                convertView.setTag(vh);
            }

            final File item = getItem(position);
            if (item != null) {
                String date = FileUtils.getFormattedDate(getActivity(), item);
                if (item.isDirectory()) {
                    vh.imageViewIcon.setImageResource(R.drawable.ic_type_folder);
                    vh.textViewDetail.setText(date);
                } else {
                    // Only file rows get the path as an icon tag, and only file rows show the
                    // size; directory rows show just the date.
                    vh.imageViewIcon.setTag(item.getPath());
                    vh.imageViewIcon.setImageResource(FileUtils.getIconResourceByExtension(item.getName()));
                    vh.textViewDetail.setText(FormatUtils.formatLength(
                            getActivity(), item.length())
                            + ", " + date);
                }
                vh.textViewName.setText(item.getName());

                vh.checkBoxItem.setChecked(isSelected(item));
                // Both the checkbox and its surrounding container toggle selection; the container
                // also syncs the checkbox, since a click outside it does not change its state.
                setFileCheckListener(vh.checkBoxItem, item);

                final CheckBox finalCheckBox = vh.checkBoxItem;
                vh.cbxContainer.setOnClickListener(v -> {
                    selectOrDeselect(item);
                    finalCheckBox.setChecked(isSelected(item));
                });
            }

            return convertView;
        }

        /**
         * Copies into the adapter's own list, so later changes to the caller's list do not affect
         * the rows.
         */
        public void populate(List<File> files) {
            this.files.clear();
            this.files.addAll(files);

            notifyDataSetChanged();
        }
    }

    public BrowserFileFragment() {
    }

    /**
     * Returning false at the file system root lets the hosting activity handle back, for example
     * by closing.
     */
    private boolean back() {
        File parent = currentDirectory.getParentFile();
        if (parent == null) {
            return false;
        } else {
            clearSelection();
            loadFiles(parent);
            return true;
        }
    }

    private void bindViews() {
        mListViewFiles = (ListView) findView(R.id.files);
        mCurrentDirTv = (TextView) findView(R.id.current_dir);
    }

    private void initFilesLv() {
        // The null checks let a retained fragment whose view is recreated keep its existing
        // selection and adapter.
        if (mSelection == null) {
            mSelection = new HashSet<>();
        }

        if (mFileAdapter == null) {
            mFileAdapter = new FileAdapter();
        }

        mListViewFiles.setAdapter(mFileAdapter);
        mListViewFiles.setEmptyView(findView(R.id.empty));

        mListViewFiles.setOnItemClickListener((parent, view, position, id) -> {
            final File item = (File) ((AdapterView<?>) parent).getAdapter().getItem(position);
            itemClick(item);
        });
    }

    private boolean isSelected(File file) {
        return mSelection.contains(file);
    }

    /**
     * A click on a directory row navigates into it, while a click on a file row toggles its
     * selection.
     */
    private void itemClick(File file) {
        // if it's a file add it to the list of selected files
        // if it's a directory navigate the content of it
        if (file.isDirectory()) {
            clearSelection();
            loadFiles(file);
        } else {
            selectOrDeselect(file);
        }
    }

    /**
     * Load the list of files ASYNC
     */
    private void loadFiles(final File path) {
        // Listing runs off the UI thread, and only onFileLoaded touches views. A null path yields
        // an empty list. If listFiles returns null, as it does for an unreadable directory, an
        // empty list is shown.
        runInBackground(() -> {
            if (path == null) {
                onFileLoaded(Collections.<File> emptyList());
                return;
            }

            // Entering a directory that is itself selected removes it from the selection.
            if (isSelected(path)) selectOrDeselect(path);

            currentDirectory = path;
            File[] files = currentDirectory.listFiles();
            if (files == null || files.length <= 0) {
                files = new File[] {};
            }

            onFileLoaded(sort(Arrays.asList(files)));
        });
    }

    private void onFileLoaded(List<File> files) {
        runOnUiThread(() -> {
            updatePath();
            mFileAdapter.populate(files);
            // Scrolls back to the top so a new directory is not shown at the previous scroll
            // position.
            mListViewFiles.setSelection(0);
        });
    }

    private void onSelectionChanged() {
        mFileAdapter.notifyDataSetChanged();
        updateAbDoneCount();
    }

    /**
     * An empty selection shows a warning dialog instead of returning.
     */
    private void returnSelection() {
        if (!mSelection.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_FILES, mSelection);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            DialogsKt.showWarningDialog(requireContext(), R.string.MSG_ERROR_FILE_SELECTION_NOT_ALLOWED);
        }
    }

    /**
     * Se o elemento está selecionado ou não e, por fim, invoca re-calculo
     */
    private void selectOrDeselect(File file) {
        // Example: with {a.txt, b.txt} selected, choosing directory D leaves {D}; then choosing
        // c.txt clears D and leaves {c.txt}; choosing a.txt again removes it.
        if (mSelection.contains(file)) {
            mSelection.remove(file);
        } else {
            // If (selection containsOneDirectory) or (file isDirectory)
            if (file.isDirectory() || selectionContainsOneDir()) {
                mSelection.clear();
            }

            mSelection.add(file);
        }

        onSelectionChanged();
    }

    /**
     * Dado que so é permitida a selecção de um directório de cada vez, este metodo
     * permite verificar se a seleçao atual tem ou nao uma pasta
     */
    private boolean selectionContainsOneDir() {
        // True only when the set holds a single entry and that entry is a directory, which by the
        // selection rule is the only way a directory can be present.
        return mSelection.size() == 1 && mSelection.iterator().next().isDirectory();
    }

    private void setCustomActionBar() {
        AppCompatActivity cActivity = (AppCompatActivity) getActivity();
        androidx.appcompat.app.ActionBar ab = cActivity.getSupportActionBar();
        LayoutInflater inflater = (LayoutInflater) ab.getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_ab_upload_discard, null);

        v.findViewById(R.id.actionbar_done).setOnClickListener(v1 -> returnSelection());
        mAbDoneTv = v.findViewById(R.id.actionbar_done).findViewById(R.id.text);
        mAbDoneTv.setText(R.string.ADD);
        v.findViewById(R.id.actionbar_discard).setOnClickListener(v12 -> getActivity().finish());

        // The mask limits the change to the custom, title and home flags. Only the custom view is
        // turned on, so the title and home icon are hidden in favour of the done and discard bar.
        ab.setDisplayOptions(
                androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM,
                androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM
                        | androidx.appcompat.app.ActionBar.DISPLAY_SHOW_TITLE
                        | androidx.appcompat.app.ActionBar.DISPLAY_SHOW_HOME);
        ab.setCustomView(v, new androidx.appcompat.app.ActionBar.LayoutParams(
                androidx.appcompat.app.ActionBar.LayoutParams.MATCH_PARENT,
                androidx.appcompat.app.ActionBar.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sorts in place: directories first, then by lower-cased name. Example: file b.txt, directory
     * A and file a.txt order as A, a.txt, b.txt.
     */
    private List<File> sort(List<File> files) {
        Collections.sort(files, (o1, o2) -> {
            if (o1.isDirectory() && !o2.isDirectory()) {
                return -1;
            } else if (!o1.isDirectory() && o2.isDirectory()) {
                return 1;
            } else {
                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
            }
        });
        return files;
    }

    /**
     * Shows the ADD label followed by the count, for example the label plus " (3)" for three
     * selections, or just the label when nothing is selected.
     */
    private void updateAbDoneCount() {
        String selectedCount = "";
        if (!mSelection.isEmpty()) {
            selectedCount = " (" + mSelection.size() + ")";
        }
        mAbDoneTv.setText(getString(R.string.ADD) + selectedCount);
    }

    private void updatePath() {
        if (currentDirectory != null) mCurrentDirTv.setText(currentDirectory.getPath());
    }

    protected void clearSelection() {
        mSelection.clear();
        onSelectionChanged();
    }

    @Override
    public boolean onBackPressed() {
        return back();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_browser2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setCustomActionBar();

        bindViews();
        initFilesLv();

        // A retained fragment reopens its last directory; a new one starts at external storage.
        if (currentDirectory != null) loadFiles(currentDirectory);
        else loadFiles(Environment.getExternalStorageDirectory());

        updateAbDoneCount();
    }

    public void setFileCheckListener(CheckBox view, final File file) {
        view.setOnClickListener(v -> selectOrDeselect(file));
    }
}
