/*
 * Lets the user choose a destination folder for files shared into the app, then hands those files
 * to an upload service. onViewCreated checks for an access token, reads the shared URIs from the
 * host activity's intent, and starts browsing at the root folder. Each loadFolders call pushes a
 * folder onto itemHistory, so after a load the last entry is both the folder on screen and the
 * upload target. Folder listings come from an asynchronous getFolders operation and are merged
 * into local storage on a background task, then sorted and shown; starting a new load cancels the
 * previous operation and task. Confirming converts the URIs through FileUtils, starts
 * PrepareUploadService with the current folder id, and finishes the activity.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.activity.login.DisconnectedHomeActivity;
import com.ixlalor.mobile.android.sharebox.adapter.SimpleItemsAdapter;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.service.PrepareUploadService;
import com.ixlalor.mobile.android.sharebox.utils.FileUtils;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadFileFragment extends ItemActionFragment {

    /**
     * Handle of the pending folder fetch, kept so that a newer load or onDestroy can cancel it.
     */
    private Operation getFoldersOperation;

    private TextView textViewInfos;

    private ListView listViewItems;

    SimpleItemsAdapter itemsAdapter;

    /**
     * Background merge of a fetched listing; it is cancelled rather than awaited, and
     * onPostExecute checks isCancelled so a stale result is not shown.
     */
    protected AsyncTask<Void, Void, List<Item>> asyncTask;

    private LinearLayout linearLayoutEmpty;

    private TextView textViewMsg;

    private TextView textViewCurrent;

    /**
     * Shared content URIs; onViewCreated fills this from the host intent only while it is still
     * null, and cancels the screen if it stays null or empty.
     */
    ArrayList<Uri> fileUris;

    /**
     * Navigation stack of browsed folders; its last element is the folder currently displayed.
     */
    ArrayList<Item> itemHistory = new ArrayList<>();

    /**
     * Pops the current folder and its parent, then reloads the parent, which loadFolders pushes
     * back. Example: [root, A, B] becomes [root] after both removals, then [root, A] once A is
     * reloaded. With one entry it returns false so the default back handling runs.
     */
    private boolean back() {
        if (itemHistory.size() >= 2) {
            itemHistory.remove(itemHistory.size() - 1);
            loadFolders(itemHistory.remove(itemHistory.size() - 1));
            return true;
        }
        return false;
    }

    private void bindListeners() {
        // Tapping any listed item browses into it.
        listViewItems.setOnItemClickListener((adapter, v, position, arg3) -> {
            Item item = (Item) adapter.getAdapter().getItem(position);
            loadFolders(item);
        });
    }

    private void bindViews() {
        textViewInfos = findView(R.id.textViewInfos);
        textViewMsg = findView(R.id.textViewMsg);
        listViewItems = findView(R.id.listViewItems);
        linearLayoutEmpty = findView(R.id.linearLayoutEmpty);
        textViewCurrent = findView(R.id.textViewCurrent);
    }

    /**
     * Cancel the upload process and close the activity
     */
    private void cancelMe() {
        // Shows the import-failed toast and ends the activity with RESULT_CANCELED so the caller
        // sees the share did not happen.
        PopupUtils.showToast(getActivity(), R.string.IMPORT_FAILED);
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    private Item getCurrentParentItem() {
        // Throws on an empty history; callers run only after loadFolders has pushed at least one
        // folder.
        return itemHistory.get(itemHistory.size() - 1);
    }

    private void initializeListViewItems() {
        if (itemsAdapter == null) {
            itemsAdapter = new SimpleItemsAdapter(getActivity());
        }
        listViewItems.setAdapter(itemsAdapter);

        // When the view is rebuilt with a non-empty history, the top folder is popped first
        // because loadFolders pushes it again, which avoids a duplicate entry.
        if (itemHistory.isEmpty()) {
            loadFolders(beanService.getRootItem());
        } else {
            loadFolders(itemHistory.remove(itemHistory.size() - 1));
        }
    }

    /**
     * Push the given folder onto the history and load its sub-folders
     *
     * @param parentItem folder to browse
     */
    private void loadFolders(final Item parentItem) {
        // The push must come before updateCurrentDir, which reads the top of the history.
        itemHistory.add(parentItem);
        updateCurrentDir();
        // Drops the fetch for any previously shown folder so its result cannot overwrite this one.
        mOperationService.cancelOperation(getFoldersOperation);
        itemsAdapter.clear();
        showLoadingView();
        // cancel(false) does not interrupt a merge already running, but its result is then
        // discarded instead of displayed.
        if (asyncTask != null) {
            asyncTask.cancel(false);
            asyncTask = null;
        }

        getFoldersOperation = mOperationService.getFolders(parentItem.id, new BaseOperationResultListener<List<Item>>() {
            @Override
            public void operationFailed(final Operation operation, final OperationException e) {
                super.operationFailed(operation, e);
                // Replaces the loading message with the offline message or the upload prompt even
                // when the fetch fails.
                updateEmptyView();
            }

            @Override
            public void operationFinished(final Operation operation, final List<Item> result) {
                super.operationFinished(operation, result);
                asyncTask = new AsyncTask<Void, Void, List<Item>>() {
                    @Override
                    protected List<Item> doInBackground(Void... params) {
                        // Merges the server listing into the stored children, then rereads storage
                        // so the list shown is the stored state after the merge.
                        beanService.mergeItems(parentItem, result, beanService.getDirectoryItems(parentItem));
                        return beanService.getDirectoryItems(parentItem);
                    }

                    @Override
                    protected void onPostExecute(List<Item> result) {
                        if (isCancelled()) {
                            return;
                        }
                        ItemUtils.sortByName(result);
                        itemsAdapter.populate(result);
                        updateEmptyView();
                    }
                }.execute();
            }
        });
    }

    private void onButtonUploadClick() {
        PopupUtils.showToast(requireActivity(), R.string.PREPARING_UPLOAD);
        sendFiles();
    }

    private void sendFiles() {
        // Captured before the asynchronous URI conversion so the destination is the folder shown
        // at the moment of the click.
        int currentParentId = getCurrentParentItem().id;
        // Converts URIs owned by other providers into URIs of the app's own provider; the upload
        // service is started only from the callback, once conversion is done.
        FileUtils.transformUriFromExternalProviderToOwnProvider(
                getViewLifecycleOwner(),
                requireContext(),
                fileUris,
                localFileUris -> {
                    startUploadService(localFileUris, currentParentId);
                    return null;
                }
        );
    }

    private void setCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();

        LayoutInflater inflater = (LayoutInflater) actionBar.getThemedContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Custom action bar view with a done button that uploads and a discard button that just
        // closes.
        final View customNav = inflater.inflate(R.layout.view_ab_upload_discard, null);
        customNav.findViewById(R.id.actionbar_done).setOnClickListener(v -> onButtonUploadClick());
        customNav.findViewById(R.id.actionbar_discard).setOnClickListener(v -> getActivity().finish());
        // Within the mask of home, title and custom, only custom is enabled, so the home icon and
        // title are hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE |
            ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(customNav, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
            ActionBar.LayoutParams.MATCH_PARENT));
    }

    private void showLoadingView() {
        textViewMsg.setText(R.string.LOADING);
        // Removes the upload click target so tapping the loading panel does nothing.
        linearLayoutEmpty.setOnClickListener(null);

        linearLayoutEmpty.setVisibility(View.VISIBLE);
        textViewInfos.setVisibility(View.GONE);
        listViewItems.setVisibility(View.GONE);
    }

    private void startUploadService(ArrayList<Uri> fileUris, int parentItemId) {
        Activity activity = requireActivity();

        // The service receives the destination folder id and the URI list as extras; the activity
        // finishes with RESULT_OK right after starting it, without waiting for the upload.
        Intent prepareUploadServiceIntent = new Intent(getActivity(), PrepareUploadService.class);
        prepareUploadServiceIntent.putExtra("EXTRA_PARENT_ITEM_ID", parentItemId);
        prepareUploadServiceIntent.putParcelableArrayListExtra("EXTRA_URIS", fileUris);
        activity.startService(prepareUploadServiceIntent);

        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    private void updateCurrentDir() {
        final Item currentParent = getCurrentParentItem();
        textViewCurrent.setText(currentParent.name);

        textViewInfos.setText(getString(R.string.ADD_INTO, currentParent.name));
    }

    private void updateEmptyView() {
        // For an empty folder: when offline, the panel shows the offline message and is not
        // clickable; when online, it shows the add-into prompt and a tap uploads into this empty
        // folder. Otherwise the header and list are shown.
        if (itemsAdapter.isEmpty()) {
            if (!isOnline()) {
                textViewMsg.setText(R.string.NO_CONNECTION);
                linearLayoutEmpty.setOnClickListener(null);
            } else {
                textViewMsg.setText(getString(R.string.ADD_INTO, getCurrentParentItem().name));

                linearLayoutEmpty.setOnClickListener(v -> onButtonUploadClick());
            }
            linearLayoutEmpty.setVisibility(View.VISIBLE);
            textViewInfos.setVisibility(View.GONE);
            listViewItems.setVisibility(View.GONE);
        } else {
            linearLayoutEmpty.setVisibility(View.GONE);
            textViewInfos.setVisibility(View.VISIBLE);
            listViewItems.setVisibility(View.VISIBLE);
        }
    }

    void handleMultipleSend(Intent intent) {
        // A missing extra leaves fileUris unchanged, so onViewCreated then cancels.
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            fileUris = imageUris;
        }
    }

    void handleSimpleSend(Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            fileUris = new ArrayList<>();
            fileUris.add(uri);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first walks up the folder history; only at the root does the base class handle it.
        return back() || super.onBackPressed();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_uploadfile, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the pending fetch and merge so no callback touches this fragment after
        // destruction.
        mOperationService.cancelOperation(getFoldersOperation);
        if (asyncTask != null) {
            asyncTask.cancel(false);
            asyncTask = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews();
        bindListeners();

        // Without an access token the user is sent to the disconnected home screen and this
        // activity closes.
        if (!oauthService.getHasAccessToken()) {
            PopupUtils.showToast(getActivity(), R.string.YOU_MUST_CONNECT);
            startActivity(new Intent(getActivity(), DisconnectedHomeActivity.class));
            getActivity().finish();
            return;
        }

        if (fileUris == null) {
            Intent intent = getActivity().getIntent();
            if (intent == null) {
                cancelMe();
                return;
            }
            // Intents with any other action leave fileUris null, which leads to cancelMe below.
            if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                handleMultipleSend(intent);
            } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
                handleSimpleSend(intent);
            }
        }

        if (fileUris == null || fileUris.isEmpty()) {
            cancelMe();
            return;
        }

        setCustomActionBar();
        initializeListViewItems();
    }
}
