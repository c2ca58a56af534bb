/*
 * Shows one row per transfer kind (background upload, instant upload, gallery sync and item sync),
 * each drawn from the counts of the shared TransferCenterAgregator. The fragment registers as a
 * progress listener once its views exist and unregisters in onDestroyView. Each callback redraws
 * every row and then decides whether the empty message replaces them. Rows whose type exposes its
 * items open SettingsTransferCenterServiceActivity for that type when tapped, and a row's cancel
 * button asks the aggregator to stop that type.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivityFragment;
import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.TransferCenterAgregator.OnTransferCenterProgressListener;
import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.TransferCenterAgregator.TransferCenterType;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.ui.TransferCenterServiceView;

public class SettingsTransferCenterFragment extends MainActivityFragment implements OnTransferCenterProgressListener {

    private TransferCenterServiceView mBackgroundTransferView;

    private TransferCenterServiceView mInstantUploadView;

    private TransferCenterServiceView mGallerySyncView;

    private TransferCenterServiceView mItemSyncView;

    /**
     * Application-wide aggregator fetched in onCreate. Per type, it supplies totals, progress, the
     * starting flag, cancellability and cancellation.
     */
    private TransferCenterAgregator mTransferCenterAgregator;

    private View mEmptyView;

    private TextView mTextViewEmptyMsg;

    private void bindServices() {
        mTransferCenterAgregator = getShareBoxApplication().getTransferCenterAgregator();
    }

    private void bindViews() {
        mInstantUploadView = findView(R.id.instantupload);
        mBackgroundTransferView = findView(R.id.backgroundTransfer);
        mGallerySyncView = findView(R.id.gallerySync);
        mEmptyView = findView(R.id.linearLayoutEmpty);
        mTextViewEmptyMsg = findView(R.id.textViewMsg);
        mItemSyncView = findView(R.id.item_sync);
    }

    /**
     * Stops at the first type with anything to show. For example, total 0 and progress 3 on
     * gallery sync counts as activity, so the empty view is hidden even if every other type is
     * idle.
     */
    private void showHideEmptyView() {
        boolean transferInProgress = false;
        for (TransferCenterType type : TransferCenterType.values()) {
            final int total = mTransferCenterAgregator.total(type);
            final int progress = mTransferCenterAgregator.progress(type);
            final boolean userHasTransfertToSee = total > 0 || progress > 0 || mTransferCenterAgregator.starting(type);
            if (userHasTransfertToSee) {
                transferInProgress = true;
                break;
            }
        }

        mEmptyView.setVisibility(transferInProgress ? View.GONE : View.VISIBLE);
    }

    /**
     * Title resource passed to the detail screen; types not listed fall through to 0.
     */
    private int title(TransferCenterAgregator.TransferCenterType type) {
        switch (type) {
            case BACKGROUND_UPLOAD:
                return R.string.FILE_TRANSFER;
            case INSTANT_UPLOAD:
                return R.string.INSTANT_UPLOAD;
            case GALLERY_SYNC:
                return R.string.GALLERY_SYNCING;
            case ITEM_SYNC:
                return R.string.SYNCHRONYZING;
            default:
                break;
        }
        return 0;
    }

    /**
     * Called on first display and on every progress callback. The empty view depends only on the
     * aggregator's counts, not on which rows ended up visible.
     */
    private void updateAll() {
        updateBackgroundTransfer();
        updateInstantUpload();
        updateGallerySync();
        updateItemSync();
        showHideEmptyView();
    }

    private void updateBackgroundTransfer() {
        updateProgress(mBackgroundTransferView, TransferCenterType.BACKGROUND_UPLOAD);
    }

    private void updateGallerySync() {
        updateProgress(mGallerySyncView, TransferCenterType.GALLERY_SYNC);
    }

    private void updateInstantUpload() {
        updateProgress(mInstantUploadView, TransferCenterType.INSTANT_UPLOAD);
    }

    private void updateItemSync() {
        updateProgress(mItemSyncView, TransferCenterType.ITEM_SYNC);
    }

    /**
     * Picks the row state from three values. Starting wins over any counts. No positive total or
     * progress hides the row. A total of -1 shows only a count with no bar. A positive total shows
     * a bar; for example, total 10 and progress 4 fills the bar to 4 of 10 and formats the text
     * with 4 and 10.
     */
    private void updateProgress(final TransferCenterServiceView view, final TransferCenterType type) {
        final int total = mTransferCenterAgregator.total(type);
        final int progress = mTransferCenterAgregator.progress(type);
        final boolean starting = mTransferCenterAgregator.starting(type);
        ShareBoxLogger.d(this, "update progress in transfer center " + type + " ,progress: " + progress + ",total: "
                + total);
        // Format string per type. It takes the progress and, when the total is known, the total as
        // arguments.
        int stringId = 0;
        switch (type) {
            case BACKGROUND_UPLOAD:
                stringId = R.string.TRANSFER_CENTER_REMAINING_FILE;
                break;
            case GALLERY_SYNC:
                stringId = R.string.TRANSFER_CENTER_PROGRESS_PHOTO;
                break;
            case INSTANT_UPLOAD:
                stringId = R.string.TRANSFER_CENTER_REMAINING_PHOTO;
                break;
            case ITEM_SYNC:
                stringId = R.string.TRANSFER_CENTER_PROGRESS_FILE;
                break;
            default:
                break;
        }
        if (starting) {
            view.setVisibility(View.VISIBLE);
            view.setProgressText(getString(R.string.STARTING));
        } else if (total <= 0 && progress <= 0) {
            view.setVisibility(View.GONE);
        } else {
            // -1 marks an unknown total, so the text gets only the progress count.
            if (total == -1) {
                view.hideProgressBar();
                view.setVisibility(View.VISIBLE);
                view.setProgressText(getString(stringId, progress));
            } else {
                if (total > 0) {
                    view.showProgressBar();
                    if (progress >= 0) {
                        view.setVisibility(View.VISIBLE);
                        view.setProgressText(getString(stringId, progress, total));
                        view.setProgression(progress, total);
                    }
                }
            }
        }
        // Recomputed on each update, so the button disappears as soon as the aggregator reports
        // the type as not cancellable.
        view.getCancelButton().setVisibility(
                mTransferCenterAgregator.isCancellable(type) ? View.VISIBLE : View.GONE);
        // The listener is replaced on each update. After a tap, the row shows the cancelling text
        // and no bar until the next progress callback redraws it.
        view.getCancelButton().setOnClickListener((v) -> {
            mTransferCenterAgregator.cancel(type);
            view.setProgressText(getString(R.string.CANCELLING));
            view.hideProgressBar();
        });
        // The detail screen gets the title resource and, in a nested args bundle, the type name
        // under BUNDLE_TRANSERTYPE, which SettingsTransferCenterServiceFragment turns back into
        // the enum.
        if (mTransferCenterAgregator.isItemsObservable(type)) {
            view.setOnClickListener((v) -> {
                final Intent intent = new Intent(getActivity(), SettingsTransferCenterServiceActivity.class);
                intent.putExtra("EXTRA_TITLE", title(type));
                Bundle args = new Bundle();
                args.putString(SettingsTransferCenterServiceFragment.BUNDLE_TRANSERTYPE, type.name());
                intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
                startActivity(intent);
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindServices();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_transfer_center, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so callbacks stop reaching views that no
        // longer exist.
        mTransferCenterAgregator.removeOnTransferCenterProgressListener(this);
    }

    @Override
    public void onTransferProgress() {
        updateAll();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        // The first draw comes from the current state before listening starts; later changes
        // arrive through onTransferProgress.
        updateAll();
        mTransferCenterAgregator.addOnTransferCenterProgressListener(this);
        mTextViewEmptyMsg.setText(R.string.EMPTY_TRANSFER_CENTER);
    }
}
