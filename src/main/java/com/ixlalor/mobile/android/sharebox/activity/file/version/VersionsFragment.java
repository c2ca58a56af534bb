/*
 * Lists the versions of one item, lets the user open a version, and lets the user select one
 * version to download or delete. Selection holds a single item: a non-null selectedItem means
 * selection mode, in which taps toggle selection instead of opening, and the options menu shows
 * delete and download only while a version is selected and the device is online. Loading shows the
 * stored versions first, then fetches from the server, then rereads storage and only then updates
 * the empty view. When a deletion empties the list, the item itself is deleted and the activity
 * finishes with RESULT_ITEM_DELETED.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.version;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.model.ValueCallback;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VersionsFragment extends ItemActionFragment {

    public static final String BUNDLE_KEY_ITEM = "BUNDLE_KEY_ITEM";

    /** Associated item */
    private Item item;

    /** Current list view */
    private ListView listViewVersions;

    /** Version list adapter */
    private VersionsAdapter versionAdapter;

    private View linearLayoutEmpty;

    private TextView textViewMsg;

    private View progressBar;

    /**
     * Single selected version; null means the list is not in selection mode.
     */
    private Item selectedItem = null;

    private void clearSelection() {
        selectedItem = null;
        // Re-running onPrepareOptionsMenu hides the delete and download actions; refreshing the
        // adapter unticks the row checkbox.
        getActivity().invalidateOptionsMenu();
        versionAdapter.notifyDataSetChanged();
    }

    private void initializeView() {
        versionAdapter = new VersionsAdapter();
        listViewVersions.setAdapter(versionAdapter);
        listViewVersions.setOnItemClickListener((parent, view, position, id) -> {
            Item item = versionAdapter.getItem(position);
            if (isInSelectionMode()) {
                selectOrDeselect(item);
            } else {
                openItem(item);
            }
        });
        setListViewVersionLongClick();
    }

    private boolean isInSelectionMode() {
        return selectedItem != null;
    }

    private boolean isSelected(Item candidate) {
        // Compares with equals, so a reloaded but equal Item still counts as selected.
        return selectedItem != null && selectedItem.equals(candidate);
    }

    private void onMenuDelete() {
        deleteVersion(selectedItem);
    }

    private void onMenuDownload() {
        download(selectedItem);
    }

    private void selectOrDeselect(Item item) {
        // Tapping the selected version clears selection; tapping another replaces it, e.g. with A
        // selected, tapping B leaves only B selected.
        if (isSelected(item)) {
            selectedItem = null;
        } else {
            selectedItem = item;
        }
        getActivity().invalidateOptionsMenu();
        versionAdapter.notifyDataSetChanged();
    }

    private void setListViewVersionLongClick() {
        // A long press toggles selection in either mode; returning true consumes the press so no
        // click follows.
        listViewVersions.setOnItemLongClickListener((adapter, view, position, id) -> {
            Item item = versionAdapter.getItem(position);
            selectOrDeselect(item);
            return true;
        });
    }

    /** Update empty views visibility */
    private void showHideEmptyVersionsView() {
        // The message is set either way, but the panel is visible only when the adapter holds no
        // versions.
        if (!isOnline()) {
            textViewMsg.setText(R.string.NO_CONNECTION);
        } else {
            textViewMsg.setText(R.string.NO_VERSIONS);
        }
        linearLayoutEmpty.setVisibility(versionAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadVersion() {
        progressBar.setVisibility(View.VISIBLE);
        // Captured so both asynchronous callbacks load the same item.
        final Item itemToLoad = item;
        loadVersionFromDb(itemToLoad, new ValueCallback<List<Item>>() {

            private void onVersionLoaded(List<Item> items, boolean fromServer) {
                ItemUtils.sortByAddDate(items);
                versionAdapter.populate(items);
                if (fromServer) {
                    showHideEmptyVersionsView();
                }
            }

            @Override
            public void onCallBack(List<Item> items) {
                // Stored versions are shown first without touching the empty view, so the
                // no-versions message is not shown before the server has answered.
                onVersionLoaded(items, false);

                progressBar.setVisibility(View.VISIBLE);
                loadVersionsFromServer(itemToLoad, new BaseOperationResultListener<List<Item>>() {

                    @Override
                    public void operationTerminated(final Operation operation) {
                        super.operationTerminated(operation);
                        // Runs on completion of the server call, hides progress, rereads the
                        // stored versions and this time updates the empty view.
                        progressBar.setVisibility(View.GONE);

                        loadVersionFromDb(itemToLoad, itemDb -> onVersionLoaded(itemDb, true));
                    }
                });
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_versions_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_versions, container, false);
    }

    @Override
    protected void onItemDeleted(Collection<Item> deletedItems) {
        // Removes the selected version rather than the passed deletedItems, relying on the
        // deletion having been started from selectedItem.
        versionAdapter.remove(selectedItem);
        if (versionAdapter.isEmpty()) {
            // There is no version anymore => we can delete the original item
            beanService.deleteItem(item);
            // Tells the caller the item itself is gone, using the activity's dedicated result
            // code.
            getActivity().setResult(VersionsActivity.RESULT_ITEM_DELETED);
            getActivity().finish();
        }
        clearSelection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the base class handle its own menu actions before the selection actions here.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_download:
                onMenuDownload();
                return true;
            case R.id.menu_delete:
                onMenuDelete();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Delete and download need both a connection and a selected version.
        boolean visible = isOnline() && isInSelectionMode();
        menu.findItem(R.id.menu_delete).setVisible(visible);
        menu.findItem(R.id.menu_download).setVisible(visible);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are set by VersionsActivity under BUNDLE_KEY_ITEM.
        item = getArguments().getParcelable(BUNDLE_KEY_ITEM);
        listViewVersions = findView(R.id.listViewVersions);
        linearLayoutEmpty = findView(R.id.linearLayoutEmpty);
        textViewMsg = findView(R.id.textViewMsg);
        progressBar = findView(R.id.progressBar);
        initializeView();
        loadVersion();
    }

    /** {@link ListView} adapter for the {@link VersionsFragment} */
    private final class VersionsAdapter extends BaseAdapter {

        private List<Item> items;

        public VersionsAdapter() {
            items = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Item getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).id();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; views are looked up once and cached in a ViewHolder stored as the
            // row's tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.listitem_version, parent, false);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.checkBoxItem = convertView.findViewById(R.id.checkBoxItem);
                holder.textViewName = convertView.findViewById(R.id.textViewName);
                holder.textViewDetail = convertView.findViewById(R.id.textViewDetail);
                holder.imageViewIcon = convertView.findViewById(R.id.imageViewIcon);
                convertView.setTag(holder);
            }

            final Item item = items.get(position);

            if (item != null) {
                holder.checkBoxItem.setChecked(isSelected(item));
                // The listener is rebound on every bind so a recycled row toggles the item it
                // currently shows.
                holder.checkBoxItem.setOnClickListener(v -> selectOrDeselect(item));

                final String date = ItemUtils.getLastModifiedDateFormatted(getActivity(), item);
                // An empty formatted date hides the detail line instead of leaving a blank row.
                if (date.equals("")) {
                    holder.textViewDetail.setVisibility(View.GONE);
                } else {
                    holder.textViewDetail.setVisibility(View.VISIBLE);
                    holder.textViewDetail.setText(date);
                }

                holder.imageViewIcon.setImageResource(ItemUtils.getItemIconResource(item));
                holder.textViewName.setText(ItemUtils.colorizeFileName(getActivity(), item));
                convertView.setBackgroundResource(R.drawable.selector_listitem_item);
            }
            return convertView;
        }

        public void populate(List<Item> newItems) {
            items.clear();
            // Replaces the whole content rather than appending, so repeated loads never duplicate
            // rows.
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        public void remove(Item itemToRemove) {
            // Matches by equals; if the item is absent the list is unchanged but still refreshed.
            items.remove(itemToRemove);
            notifyDataSetChanged();
        }

        private class ViewHolder {
            CheckBox checkBoxItem;

            TextView textViewName;

            TextView textViewDetail;

            ImageView imageViewIcon;
        }
    }
}
