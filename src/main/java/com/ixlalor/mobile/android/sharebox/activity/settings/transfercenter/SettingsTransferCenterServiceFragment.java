/*
 * Lists the individual items of one transfer type, named by a type string in the fragment
 * arguments. The list is rebuilt from the aggregator on every progress callback. The hosting
 * activity finishes as soon as that list is empty or the arguments lack a type. Only the first row
 * follows its item's progress live, through a callback throttled to 500 ms and posted to mHandler.
 * onDestroyView unregisters the listener, clears every item callback and drops pending posts.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivityFragment;
import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.TransferCenterAgregator.OnTransferCenterProgressListener;
import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.TransferCenterAgregator.TransferCenterType;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.service.AdvImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SettingsTransferCenterServiceFragment extends MainActivityFragment implements
        OnTransferCenterProgressListener {
    /**
     * Adapter over a copy of the aggregator's item list, refilled by populate. Rows are
     * display-only apart from their cancel button.
     */
    private class TransferCenterServiceItemAdapter extends BaseAdapter {

        private MimeTypeMap mMimeTypeMap = MimeTypeMap.getSingleton();
        private List<TransferCenterServiceItemObservable> mItems = new ArrayList<TransferCenterServiceItemObservable>();

        /**
         * Scales item.progress() by the bar's maximum and truncates; for example, 0.42 on a bar
         * with max 100 sets 42.
         */
        private void updateProgressBar(TransferCenterServiceItemObservable item, ProgressBar progressBar) {
            progressBar.setProgress((int) ((float) progressBar.getMax() * item.progress()));
        }

        /**
         * Caches a row's child views and is stored as the row view's tag, so recycled rows skip
         * the lookups.
         */
        private class ViewHolder {
            private ImageView imageViewIcon;
            private TextView textViewName;
            private ProgressBar progressBar;
            private ImageButton buttonCancel;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public TransferCenterServiceItemObservable getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A non-null convertView is a recycled row that already carries a ViewHolder tag; only
            // new rows are inflated and given one.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                final int layoutId = R.layout.listitem_transfercenterservice_item;
                view = inflater.inflate(layoutId, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.imageViewIcon = view.findViewById(R.id.imageViewIcon);
                holder.textViewName = view.findViewById(R.id.textViewName);
                holder.progressBar = view.findViewById(R.id.progressBar);
                holder.buttonCancel = view.findViewById(R.id.buttonCancel);
                view.setTag(holder);
            }
            final TransferCenterServiceItemObservable item = getItem(position);
            if (item != null) {
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                // Unregister previous callback
                item.removeOnProgressCallback();
                // If progress bar is already set, unregister also its callback
                final TransferCenterServiceItemObservable oldItem = (TransferCenterServiceItemObservable) viewHolder.progressBar
                        .getTag();
                // A recycled row's progress bar tag holds the item it last tracked. Clearing that
                // item's callback stops it from writing into a bar that now shows a different
                // item.
                if (oldItem != null) {
                    oldItem.removeOnProgressCallback();
                }
                viewHolder.progressBar.setTag(null);
                // Only position 0 gets a live callback; other rows show the progress read during
                // their last getView.
                if (position == 0) {
                    // register for progress update for the first item of the list
                    viewHolder.progressBar.setTag(item);
                    // refresh the progress bar at most once every REPEAT_TIMER ms
                    item.setOnProgressChangedCallback(new Runnable() {

                        // 0 means the callback has never fired, so the first change always fires.
                        // With REPEAT_TIMER at 500 and a fire at 1000 ms, a change at 1300 is
                        // dropped and one at 1500 fires.
                        long mLastTimeFired = 0;
                        int REPEAT_TIMER = 500;

                        @Override
                        public void run() {
                            final long currentTimeMillis = System.currentTimeMillis();
                            if (mLastTimeFired == 0 || currentTimeMillis - mLastTimeFired >= REPEAT_TIMER) {
                                mLastTimeFired = currentTimeMillis;
                                // The bar update goes through mHandler, which runs it on the
                                // thread the fragment was created on.
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        updateProgressBar(item, viewHolder.progressBar);
                                    }
                                });
                            }
                        }
                    });
                }
                final String name = item.name();
                viewHolder.textViewName.setText(ItemUtils.colorizeFileName(getActivity(), name, false));
                viewHolder.buttonCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Asks the aggregator to cancel just this item of the screen's type. The
                        // list changes only when a later progress callback repopulates it.
                        mTransferCenterAgregator.cancel(mTransferCenterType, item);
                    }
                });
                updateProgressBar(item, viewHolder.progressBar);
                String extension = ItemUtils.getItemExtension(name);
                String mimetype = mMimeTypeMap.getMimeTypeFromExtension(extension);
                // Falls back to an icon chosen from the name and from the MIME type derived from
                // its extension.
                mAdvImageLoader.displayImage(item.thumbnailUri(), item, viewHolder.imageViewIcon,
                        ItemUtils.getItemIconResource(name, mimetype, true), false, true);
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows never take clicks themselves; the cancel button is the only interaction.
            return false;
        }

        /**
         * Replaces the whole list, so items the aggregator no longer reports disappear on the next
         * redraw.
         */
        void populate(List<TransferCenterServiceItemObservable> items) {
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Argument key holding a TransferCenterType name; SettingsTransferCenterFragment sets it when
     * opening this screen.
     */
    public final static String BUNDLE_TRANSERTYPE = "BUNDLE_TRANSERTYPE";

    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper.
     */
    private Handler mHandler = new Handler();

    private TransferCenterAgregator mTransferCenterAgregator;
    private ListView mListView;
    private TransferCenterServiceItemAdapter mTransferCenterServiceItemAdapter;
    private TransferCenterType mTransferCenterType;
    private AdvImageLoader mAdvImageLoader;

    private void bindServices() {
        ShareBoxApplication shareBoxApplication = getShareBoxApplication();
        mTransferCenterAgregator = shareBoxApplication.getTransferCenterAgregator();
        mAdvImageLoader = shareBoxApplication.getAdvImageLoader();
    }

    private void bindViews() {
        mListView = findView(R.id.list);
    }

    /**
     * Closes the screen once the aggregator reports no items for the type, including on the very
     * first population.
     */
    private void updateList() {
        mTransferCenterServiceItemAdapter.populate(mTransferCenterAgregator.items(mTransferCenterType));
        if (mTransferCenterServiceItemAdapter.isEmpty()) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindServices();
        Bundle arguments = getArguments();
        // Missing arguments finish the activity and leave mTransferCenterType null. An unknown
        // name makes valueOf throw IllegalArgumentException.
        if (arguments == null || !arguments.containsKey(BUNDLE_TRANSERTYPE)) {
            getActivity().finish();
        } else {
            mTransferCenterType = TransferCenterType.valueOf(arguments.getString(BUNDLE_TRANSERTYPE));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_transfer_center_service, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown order: stop aggregator callbacks, detach every item's progress callback, then
        // drop runnables already posted to mHandler, so nothing updates views after they are gone.
        mTransferCenterAgregator.removeOnTransferCenterProgressListener(this);
        if (mTransferCenterServiceItemAdapter != null) {
            for (int i = 0; i < mTransferCenterServiceItemAdapter.getCount(); i++) {
                mTransferCenterServiceItemAdapter.getItem(i).removeOnProgressCallback();
            }
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onTransferProgress() {
        updateList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        mTransferCenterAgregator.addOnTransferCenterProgressListener(this);
        mTransferCenterServiceItemAdapter = new TransferCenterServiceItemAdapter();
        mListView.setAdapter(mTransferCenterServiceItemAdapter);
        // First fill; if the type has no items, the activity finishes right away.
        updateList();
    }
}
