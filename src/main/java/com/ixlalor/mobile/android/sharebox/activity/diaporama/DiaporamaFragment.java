/*
 * Shows a list of items full screen as swipeable pages, with a thumbnail strip on non-phone
 * devices, an automatic slideshow, per-item menu actions and Google Cast of the current photo.
 * onViewCreated reads a DiaporamaSource from the arguments and registers as its callback. The
 * source delivers items to onCallBack, which filters them to galleryable ones, sorts them and
 * builds the pager and gallery through initializeViews. Every page change goes through
 * onPhotoPageSelected, which updates the shared mSelectedItem, the source's selection, the
 * thumbnails, the title, the menu and the cast. A Handler reposts runSlideshow every 2 s while
 * isSlideShowing is true, and deletions set isItemsModified, which finish() reports to the caller.
 */
package com.ixlalor.mobile.android.sharebox.activity.diaporama;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.activity.diaporama.source.DiaporamaSource;
import com.ixlalor.mobile.android.sharebox.activity.file.FilePropertiesActivity;
import com.ixlalor.mobile.android.sharebox.cast.GoogleCastManager;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.ValueCallback;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.operation.impl.ShareByLinkOperation;
import com.ixlalor.mobile.android.sharebox.service.android.backgroundoperation.FileTransferService;
import com.ixlalor.mobile.android.sharebox.ui.utils.NotificationExtensionKt;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class DiaporamaFragment extends ItemActionFragment implements ValueCallback<List<Item>>,
        GoogleCastManager.GoogleCastListener {

    /**
     * Arguments key for the parcelable DiaporamaSource; onViewCreated finishes the activity when
     * no source is found under it.
     */
    public static final String BUNDLE_KEY_SOURCE = "BUNDLE_KEY_SOURCE";

    /**
     * Saved-state key for isSlideShowing, written in onSaveInstanceState and read in
     * restoreSavedInstanceState, so a running slideshow restarts after recreation.
     */
    public static final String BUNDLE_IS_SLIDE_SHOWING = "isSlideShowing";

    /**
     * Request code for VideoStreamActivity; when that activity returns, onActivityResult shows the
     * interface again.
     */
    private static final int REQUEST_CODE_VIDEOSTREAM = 1;

    /**
     * Every post and removal of runSlideshow goes through this one handler, so removeCallbacks
     * reliably cancels a pending step.
     */
    private Handler handler = new Handler();

    /**
     * Null until onViewCreated reads it from the arguments.
     */
    @Nullable
    protected DiaporamaSource source;

    /**
     * Filtered and sorted list shared by the pager selection, getSelectedItem and deletion
     * handling; null until the first onCallBack.
     */
    private List<Item> items;

    /**
     * Starts as source.selectedItem() and is then replaced on each page selection; runSlideshow
     * reads its preview to decide whether to wait.
     */
    private Item mSelectedItem;

    private PhotoPagerAdapter photoPagerAdapter;

    private GalleryAdapter galleryAdapter;

    private ViewPager viewPagerDiapo;

    private Gallery galleryThumbnails;

    private GestureDetector gestureDetector;

    private ActionMenuView actionMenuView;

    /**
     * True while auto-advance runs; a touch-down, back press or stopSlideShow clears it.
     */
    private boolean isSlideShowing = false;

    /**
     * Set when the slideshow starts; the gesture listener swallows the next confirmed single tap
     * once and then clears the flag.
     */
    private boolean mIgnoredNextTouch;

    /**
     * Set on a deletion or on an item creation; finish() turns it into RESULT_OK for the calling
     * activity.
     */
    protected boolean isItemsModified;

    /**
     * The rest of the class treats actionMenuView as optional: when it is null, the menu is
     * inflated into the regular options menu instead.
     */
    private void bindViews() {
        this.viewPagerDiapo = (ViewPager) findView(R.id.viewPagerDiapo);
        this.galleryThumbnails = (Gallery) findView(R.id.galleryThumbnails);
        this.actionMenuView = (ActionMenuView) findView(R.id.menuView);
    }

    /**
     * Casts only when the cast manager reports ready and the item has a non-empty preview; the
     * PendingIntent built here reopens DiaporamaActivity with the current source.
     */
    private void castItemIfAvailable(final Item item) {
        final GoogleCastManager castManager = getShareBoxApplication().getGoogleCastManager();
        if (castManager.isReadyToCast() && !TextUtils.isEmpty(item.preview)) {
            Intent intent = new Intent(getShareBoxApplication(), DiaporamaActivity.class);
            intent.putExtra("EXTRA_SOURCE", this.source);
            castManager.castPhoto(item, NotificationExtensionKt.getPendingIntentActivity(getShareBoxApplication(),
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Open With is offered when an item is selected and the device is online, or when offline but
     * the item's private cache file already exists.
     */
    private boolean currentItemAcceptOpenWithFeature() {
        if (mSelectedItem == null) {
            return false;
        }

        if (isOnline()) {
            return true;
        }

        return mPathService.getPrivateCacheItemFile(mSelectedItem).exists();
    }

    /**
     * The result code depends on isItemsModified, so any deletion or creation during the session
     * reaches the caller as RESULT_OK.
     */
    private void finish() {
        // On indique à l'activité appelante que le contenu a changé
        getActivity().setResult(isItemsModified ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        // On quitte l'activité
        getActivity().finish();
    }

    /**
     * Shared by the options menu and the actionMenuView click listener; it returns false for
     * unknown ids so the caller can report the item as unhandled.
     */
    private boolean handleItemMenuSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_openwith) {
            openItem(this.mSelectedItem);
            return true;
        } else if (item.getItemId() == R.id.menu_share) {
            shareByMailItem(Collections.singletonList(this.getSelectedItem()));
            return true;
        } else if (item.getItemId() == R.id.menu_delete) {
            confirmDeletion(this.getSelectedItem());
            return true;
        } else if (item.getItemId() == R.id.menu_slideshow) {
            this.runSlideShow();
            return true;
        } else if (item.getItemId() == R.id.menu_properties) {
            properties(mSelectedItem);
            return true;
        } else if (item.getItemId() == R.id.menu_download) {
            download(this.getSelectedItem());
            return true;
        } else if (item.getItemId() == R.id.menu_sharelink) {
            shareByLinkItem(this.mSelectedItem.id);
            return true;
        } else if (item.getItemId() == R.id.menu_sharelink_social) {
            shareByLinkSocial(Collections.singletonList(this.mSelectedItem.id), ShareByLinkOperation.ShareLinkType.ITEM);
            return true;
        }

        return false;
    }

    /**
     * Flags go on the content view; SYSTEM_UI_FLAG_IMMERSIVE keeps the bars hidden until the user
     * swipes from an edge.
     */
    private void hideSystemUI() {
        View decorView = getActivity().findViewById(android.R.id.content);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Called only on non-phone devices. setCallbackDuringFling(false) fires the selection listener
     * only once a fling settles, instead of once for every thumbnail passed.
     */
    private void initializeGallery() {
        this.galleryAdapter = new GalleryAdapter();
        this.galleryThumbnails.setAdapter(this.galleryAdapter);
        this.galleryThumbnails.setCallbackDuringFling(false);

        this.galleryThumbnails.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int pos = viewPagerDiapo.getCurrentItem();
                // Moving the pager only when the positions differ prevents a loop, because
                // onPhotoPageSelected calls setSelection on the gallery in turn.
                if (pos != position) {
                    viewPagerDiapo.setCurrentItem(position, false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        this.galleryAdapter.populate(this.items);

        // Redirection vers l'item sélectionné
        if (mSelectedItem != null) {
            final int indexOf = this.items.indexOf(mSelectedItem);
            // Index 0 is already the pager's default page, and -1 means the item was filtered out,
            // so the pager moves only for positive indexes.
            if (indexOf > 0) {
                this.viewPagerDiapo.setCurrentItem(indexOf, false);
            }
        }
    }

    private void initializeViewPagerDiapo() {
        this.photoPagerAdapter = new PhotoPagerAdapter();
        this.viewPagerDiapo.setAdapter(this.photoPagerAdapter);
        // Keeps one page on each side of the current one alive, so neighbouring previews are
        // already loaded when swiping.
        this.viewPagerDiapo.setOffscreenPageLimit(1);

        // Liste des photos
        this.photoPagerAdapter.populate(this.items);

        // initializeViews runs again on every onCallBack; clearing first keeps a single listener
        // instead of stacking duplicates.
        this.viewPagerDiapo.clearOnPageChangeListeners();
        this.viewPagerDiapo.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private static final float thresholdOffset = 0.5f;

            // Set at the start of a drag and cleared after the first scroll callback, so the wrap
            // check in onPageScrolled runs once per drag.
            private boolean isScrollDragging;

            // Marks that a drag has begun; any later scroll-state change resets it so the next
            // drag is detected again.
            private boolean isScrollStarted;

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the first DRAGGING state arms isScrollDragging; SETTLING and IDLE just
                // reset isScrollStarted.
                if (!isScrollStarted && state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isScrollStarted = true;
                    isScrollDragging = true;
                } else {
                    isScrollStarted = false;
                }
            }

            // Wraps to the first page when the user drags past the last one. Example with 5 items:
            // on index 4, dragging left gives position 4 with offset 0, and 0.5 > 0, so page 0 is
            // shown after 500 ms. Dragging right from index 4 gives position 3 with an offset near
            // 0.99, so nothing happens.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // If dragging right edge...
                if (isScrollDragging) {
                    // cycle the ViewPager back to the beginning
                    if (thresholdOffset > positionOffset && viewPagerDiapo.getCurrentItem() == items.size() - 1) {
                        viewPagerDiapo.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewPagerDiapo.setCurrentItem(0, true);
                            }
                        }, 500);
                    }
                    isScrollDragging = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Every swipe, programmatic jump and slideshow step passes through here to update
                // the selection state.
                onPhotoPageSelected(position);
                ShareBoxLogger.d(this, "position : " + position);
            }
        });

        // Redirection vers l'item sélectionné
        if (mSelectedItem != null) {
            // Restores the page of the initially selected item once the adapter holds the list.
            int indexOf = this.items.indexOf(mSelectedItem);
            if (indexOf > 0) {
                this.viewPagerDiapo.setCurrentItem(indexOf, false);
            }
            // Calling onPhotoPageSelected directly runs the selection side effects even when the
            // page does not change, as when the item is at index 0; an item outside the list only
            // sets the title.
            if (indexOf >= 0 && indexOf < items.size()) {
                onPhotoPageSelected(indexOf);
            } else {
                updateTitle(mSelectedItem);
            }
        }
    }

    /**
     * Returns early once the fragment is detached. It keeps the source's selection in step with
     * the pager and reads the title from the adapter's copy, which is filled from the same list.
     */
    private void onPhotoPageSelected(final int position) {

        if (getActivity() == null) {
            return;
        }

        this.mSelectedItem = this.items.get(position);
        this.source.setSelectedItem(this.mSelectedItem);

        if (!UIUtils.isPhoneDevice(getActivity())) {
            // During the slideshow the interface is hidden, so the thumbnail visibility is left
            // untouched; otherwise the strip is hidden for videos.
            if (!this.isSlideShowing) {
                // Hide gallery thumbs list if video
                this.galleryThumbnails.setVisibility(ItemUtils.getItemType(this.mSelectedItem) == ItemUtils.ItemMimeType.VIDEO ? View.GONE : View.VISIBLE);
            }

            // Reselecting only on a mismatch avoids firing the gallery listener again for the same
            // position.
            if (this.galleryThumbnails.getSelectedItemPosition() != position) {
                this.galleryThumbnails.setSelection(position);
            }
        }

        updateTitle(this.photoPagerAdapter.items.get(position));
        // Makes onPrepareOptionsMenu run again, so Delete and Open With are re-evaluated for the
        // new item.
        getActivity().invalidateOptionsMenu();
        castItemIfAvailable(this.mSelectedItem);
    }

    /**
     * Only the slideshow flag is restored here; items and selection come back from the source in
     * onViewCreated.
     */
    private void restoreSavedInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        this.isSlideShowing = savedInstanceState.getBoolean(BUNDLE_IS_SLIDE_SHOWING);
    }

    /**
     * Needs at least two items. Pending steps are removed before the immediate run, so only one
     * chain of posted steps exists at a time.
     */
    private void runSlideShow() {
        if (this.items != null && this.items.size() > 1) {
            // ignore next touch event
            this.mIgnoredNextTouch = true;

            hideInterface();

            this.handler.removeCallbacks(this.runSlideshow);
            this.isSlideShowing = true;
            this.runSlideshow.run();
        }
    }

    /**
     * Adds the media route button on every onCreateOptionsMenu and binds it to the cast manager's
     * route selector, so available cast devices appear in the action bar.
     */
    private void setupMenuWithCast(final Menu menu) {
        // Get the media router action provider
        MediaRouteActionProvider mediaRouteActionProvider = new MediaRouteActionProvider(getActivity());

        // Add the media route menu item
        MenuItem mediaRouteMenuItem = menu.add(Menu.NONE, R.id.media_route_menu_item, Menu.NONE, "Google Cast");
        // Always show it in the action bar
        mediaRouteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItemCompat.setActionProvider(mediaRouteMenuItem, mediaRouteActionProvider);

        // Set the initial route selector
        mediaRouteActionProvider.setRouteSelector(getShareBoxApplication().getGoogleCastManager()
                .getMediaRouteSelector());
    }

    private void showSystemUI() {

        View decorView = getActivity().findViewById(android.R.id.content);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Shows the interface again and cancels the pending step; a step already running still reposts
     * itself, which is why isSlideShowing is cleared here as well.
     */
    private void stopSlideShow() {
        ShareBoxLogger.d(this, "stop diaporama");
        showInterface();
        this.handler.removeCallbacks(this.runSlideshow);
        this.isSlideShowing = false;
    }

    /**
     * Network actions are hidden offline, and Delete also needs a source that allows modification.
     */
    private void updateMenu(Menu menu) {
        menu.findItem(R.id.menu_download).setVisible(isOnline());
        menu.findItem(R.id.menu_share).setVisible(isOnline());
        menu.findItem(R.id.menu_sharelink).setVisible(isOnline());
        menu.findItem(R.id.menu_sharelink_social).setVisible(isOnline());
        menu.findItem(R.id.menu_delete).setVisible(isOnline() && source != null && source.modificationAllowed());

        // If not online, OpenWith item is enabled in case the file is present in cache.
        menu.findItem(R.id.menu_openwith).setVisible(currentItemAcceptOpenWithFeature() || isOnline());
    }

    /**
     * A null item gives an empty title instead of a failed dereference.
     */
    private void updateTitle(final Item item) {
        final String sTitle = item == null ? "" : item.name;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(sTitle);
    }

    /**
     * A touch-down during the slideshow only stops it and is consumed. Every other event goes to
     * the gesture detector, whose result is returned.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isSlideShowing) {
            stopSlideShow();
            return true;
        }

        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Reads the pager position instead of mSelectedItem. It returns null before items are loaded
     * or when the position is out of range, for example with an empty list.
     */
    protected Item getSelectedItem() {
        if (this.items == null) {
            return null;
        }
        int currentItemSelectedPosition = this.viewPagerDiapo.getCurrentItem();
        Item item = null;
        if (currentItemSelectedPosition >= 0 && currentItemSelectedPosition < items.size()) {
            item = this.items.get(this.viewPagerDiapo.getCurrentItem());
        }
        return item;
    }

    void hideInterface() {
        // hide status bar
        hideSystemUI();
        // hide action bar
        (((AppCompatActivity) getActivity())).getSupportActionBar().hide();
        if (!UIUtils.isPhoneDevice(getActivity())) {
            // hide the gallery thumbs
            galleryThumbnails.setVisibility(View.GONE);
        }
        // hide action menu view
        if (actionMenuView != null) {
            // Slides the action menu down by its own height, moving it out of view without
            // changing its layout.
            actionMenuView.animate().translationY(actionMenuView.getHeight()).start();
        }
    }

    /**
     * The gallery is set up before the pager on non-phone devices. The slideshow restarts only
     * when the restored state says it was running and there are at least two items.
     */
    void initializeViews() {

        if (!UIUtils.isPhoneDevice(getActivity())) {
            initializeGallery();
        }

        this.initializeViewPagerDiapo();

        // Run the slideshow if showing at start
        if (this.items != null && this.items.size() > 1 && this.isSlideShowing) {
            this.runSlideShow();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the video stream always restores the bars and thumbnails.
        if (requestCode == REQUEST_CODE_VIDEOSTREAM) {
            showInterface();
        }

        if (resultCode == FilePropertiesActivity.RESULT_ITEM_DELETED && requestCode == REQUEST_CODE_PROPERTIES) {
            // The default of -1 is ignored by onItemDeleted(int), so a result without an id
            // changes nothing.
            onItemDeleted(data.getIntExtra(FilePropertiesActivity.EXTRA_ITEM_ID, -1));
        }
    }

    @Override
    public boolean onBackPressed() {
        // The first back press only stops the slideshow and keeps the screen open.
        if (this.isSlideShowing) {
            this.stopSlideShow();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.restoreSavedInstanceState(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // With an actionMenuView, the item actions live there and the action bar gets only the
        // cast button.
        if (actionMenuView == null) {
            inflater.inflate(R.menu.diaporama_menu, menu);
        }

        // Google Cast provider
        setupMenuWithCast(menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diaporama, container, false);
    }

    @Override
    public void onDestroyView() {
        // Matches the addOnUploadItemListener in onViewCreated, so each view registers the
        // listener only once.
        mOperationService.removeOnUploadItemListener(onUploadItemListener);
        super.onDestroyView();
    }

    @Override
    public void onGoogleCastConnectionLost() {

    }

    @Override
    public void onGoogleCastConnectionRecovered() {

    }

    @Override
    public void onGoogleCastReady() {
        // Casts the page that is current at connection time, because castItemIfAvailable was
        // skipped while the cast was not ready.
        Item item = getSelectedItem();
        if (item == null) {
            return;
        }
        castItemIfAvailable(item);
    }

    @Override
    public void onGoogleCastStopped() {

    }

    @Override
    public void onGoogleCastVideoPlaybackHasChanged(GoogleCastManager.PlaybackStatus playbackStatus) {

    }

    @Override
    public void onGoogleCastVideoPlaybackProgressHasChanged(long progressMs, long durationMs) {

    }

    @Override
    protected void onItemDeleted(Collection<Item> deletedItems) {
        // Suppression de l'item de la liste
        if (deletedItems != null && deletedItems.size() == 1) {
            onItemDeleted(deletedItems.iterator().next().id);
        }
    }

    @Override
    protected void onItemPreCreated(final Item createdItem, final List<Pair<Item, File>> files) {
        // Runs on the UI thread: it hides the waiting popup, starts the background upload of the
        // files for the new item and marks the list as modified. onUploadItemListener later asks
        // the source to refresh.
        runOnUiThread(() -> {
            if (getActivity() == null) {
                return;
            }
            PopupUtils.hideWaiting(DiaporamaFragment.this);
            mOperationService.sendFilesInBackground(createdItem.id, files);
            isItemsModified = true;
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent's handling comes first; only items it leaves unhandled reach
        // handleItemMenuSelected.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        return this.handleItemMenuSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the callback
        if (this.source != null) {
            // Detaches from the source and cancels the next slideshow step while paused; onResume
            // restores both.
            this.source.removeCallback();
        }
        this.handler.removeCallbacks(this.runSlideshow);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Updates whichever menu actually holds the item actions.
        if (actionMenuView != null) {
            updateMenu(actionMenuView.getMenu());
        } else {
            updateMenu(menu);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set the callback
        if (this.source != null) {
            this.source.setCallback(this);
        }
        // Resumes auto-advance 2 s after returning, instead of jumping to the next page at once.
        if (this.isSlideShowing && this.items != null && this.items.size() > 1) {
            this.handler.removeCallbacks(this.runSlideshow);
            this.handler.postDelayed(this.runSlideshow, 2000);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_IS_SLIDE_SHOWING, this.isSlideShowing);
    }

    @Override
    public void onStart() {
        // Paired with disableCast in onStop, so cast events arrive only while the fragment is
        // started.
        super.onStart();
        // Enable Google Cast
        getShareBoxApplication().getGoogleCastManager().enableCast(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the callback and disable Google Cast
        if (this.source != null) {
            this.source.removeCallback();
        }
        getShareBoxApplication().getGoogleCastManager().disableCast(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound before the menu and gesture setup below, which use actionMenuView
        // and the pager.
        this.bindViews();

        if (actionMenuView != null) {
            actionMenuView.setPopupTheme(com.ixlalor.mobile.android.sharebox.R.style.Theme_AppTheme_OverlayLight);
            final Menu menu = actionMenuView.getMenu();
            getActionBarActivity().getMenuInflater().inflate(R.menu.diaporama_menu, menu);
            actionMenuView.setOnMenuItemClickListener(item -> handleItemMenuSelected(item));
        }

        // The detector drives the tap-to-toggle behaviour through mOnGestureListener;
        // dispatchTouchEvent feeds it.
        this.gestureDetector = new GestureDetector(getActivity(), this.mOnGestureListener);
        (((AppCompatActivity) getActivity())).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.source = getArguments().getParcelable(BUNDLE_KEY_SOURCE);

        // Without a source there is nothing to show, so the activity ends with a result that
        // depends on isItemsModified.
        if (source == null) {
            finish();
            return;
        }

        this.mSelectedItem = source.selectedItem();
        // sortItems in onCallBack uses this sort type.
        this.itemSortType = source.sortType();
        this.updateTitle(mSelectedItem);

        // A list kept from an earlier view of this same fragment instance is rebuilt at once
        // rather than reloaded from the source.
        if (this.items != null) {
            this.onCallBack(this.items);
        } else {
            // Set the callback
            this.source.setCallback(this);
            this.source.loadItems(getActivity());
        }
        mOperationService.addOnUploadItemListener(onUploadItemListener);
    }

    void showInterface() {
        // show status bar
        showSystemUI();
        // show action bar
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        // show the gallery thumbs only is not a video
        if (!UIUtils.isPhoneDevice(getActivity())) {
            // Uses the same rule as onPhotoPageSelected: no thumbnail strip while a video is
            // shown.
            galleryThumbnails.setVisibility(ItemUtils.getItemType(mSelectedItem) == ItemUtils.ItemMimeType.VIDEO ? View.GONE : View.VISIBLE);
        }
        // show action menu view
        if (actionMenuView != null) {
            // Brings the action menu back to its laid-out position.
            actionMenuView.animate().translationY(0).start();
        }
    }

    /**
     * Each delivery replaces the list, keeps only galleryable items, sorts them, then rebuilds the
     * views; initializeViews also creates a new pager adapter with the same list.
     */
    @Override
    public void onCallBack(final List<Item> items) {
        this.items = items;
        // Filter items
        this.items = ItemUtils.filterIsGalleryable(this.items);
        // Sort items
        this.sortItems(this.items);

        // On met a jour la liste des photos
        if (this.photoPagerAdapter != null) {
            this.photoPagerAdapter.populate(this.items);
        }

        this.initializeViews();
    }

    private void onItemDeleted(final int removedItemId) {
        // Negative ids, such as the -1 default from the properties result, are ignored.
        if (removedItemId < 0) {
            return;
        }

        // Set before the empty check, so deleting the last item ends the screen with RESULT_OK.
        isItemsModified = true;

        // Delete removed item (Prepare for deletion)
        Item itemToDelete = null;
        // Scans the whole list; if several items share the id, the last match is removed.
        for (Item item : items) {
            if (item.id == removedItemId) {
                itemToDelete = item;
            }
        }

        if (itemToDelete != null) {
            items.remove(itemToDelete);
        }

        // Slideshow items are filtered : If there is no more items, finish.
        if (items == null || items.isEmpty()) {
            finish();
        } else {
            this.photoPagerAdapter.populate(this.items);
            if (!UIUtils.isPhoneDevice(getActivity())) {
                this.galleryAdapter.populate(this.items);
            }
            onPhotoPageSelected(viewPagerDiapo.getCurrentItem());
        }
    }

    /**
     * Only a finished upload matters here; it asks the source to refresh its items on the UI
     * thread, unless the fragment has been detached.
     */
    private FileTransferService.OnItemUploadListener onUploadItemListener = new FileTransferService.OnItemUploadListener() {

        @Override
        public void onItemUploadFinished(final Item item) {
            runOnUiThread(() -> {
                if (getActivity() == null) {
                    return;
                }

                source.refreshItems(getActivity());
            });
        }

        @Override
        public void onItemUploadProgress(Item item, Long sentByte, Long totalByte) {
            // UNUSED
        }

        @Override
        public void onItemUploadStarted(Item item) {
            // UNUSED
        }

        @Override
        public void onItemUploadStopped(Item item) {
            // UNUSED
        }
    };

    /**
     * A confirmed single tap toggles the interface, except when it is the swallowed tap after a
     * slideshow start, lands on the thumbnails, or falls in the band near the pager's top or
     * bottom edge.
     */
    private GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Reused buffer for getLocationOnScreen, so no array is allocated on each tap.
        int[] location = new int[2];

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Ignore touch in slideshow
            if (DiaporamaFragment.this.mIgnoredNextTouch) {
                DiaporamaFragment.this.mIgnoredNextTouch = false;
                return false;
            }

            int x = (int) e.getX();
            int y = (int) e.getY();

            // Test if clic on galleryThumbnails
            if (UIUtils.isPointInsideView(x, y, galleryThumbnails)) {
                return false;
            }

            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity == null) {
                return false;
            }

            viewPagerDiapo.getLocationOnScreen(location);
            // The band is 1.2 times the action bar height. Example: a 56 px bar gives 67 px, so
            // with a pager at top 0 and height 1000, taps above 67 or below 933 are ignored.
            int offset = (int) (activity.getSupportActionBar().getHeight() * 1.2);
            int viewTop = location[1];
            int viewBottom = location[1] + viewPagerDiapo.getHeight();

            if (e.getY() < viewTop + offset) {
                return false;
            }

            if (e.getY() > viewBottom - offset) {
                return false;
            }

            if (activity.getSupportActionBar().isShowing()) {
                hideInterface();
            } else {
                showInterface();
            }

            return true;
        }
    };

    /**
     * Advances one page every 2 s and wraps to the start without animation.
     */
    private Runnable runSlideshow = new Runnable() {
        // Kept across runs, so the wait for a slow preview is limited in total, not per run.
        int retryCount = 0;

        @Override
        public void run() {
            // Wait (a few times) for the current preview to be in memory cache before moving on
            if (retryCount <= 3 && !advImageLoader.isInCacheMemory(mSelectedItem.preview)) {
                retryCount++;
                handler.removeCallbacks(runSlideshow);
                handler.postDelayed(runSlideshow, 2000);
                return;
            }
            retryCount = 0;

            // Go to the next item, back to the first one at the end
            int count = photoPagerAdapter.getCount();
            int nextItem = viewPagerDiapo.getCurrentItem() + 1;
            boolean smoothScroll = true;
            // Example: with 5 pages on index 4, nextItem 5 >= 5 becomes 0, and the jump is made
            // without smooth scrolling.
            if (nextItem >= count) {
                nextItem = 0;
                smoothScroll = false;
            }
            ShareBoxLogger.d(this, "diaporama nextitem " + nextItem);
            viewPagerDiapo.setCurrentItem(nextItem, smoothScroll);

            // Removing before posting keeps exactly one pending step.
            handler.removeCallbacks(runSlideshow);
            handler.postDelayed(runSlideshow, 2000);
        }
    };

    /**
     * Holds its own copy of the list; populate replaces it and notifies the pager.
     */
    public class PhotoPagerAdapter extends PagerAdapter {

        private class ViewHolder {

            Button buttonPlay;

            ImageView imageView;

            ProgressBar progressBar;
        }

        private List<Item> items = new ArrayList<Item>();

        @Override
        public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
            View view = (View) object;
            ((ViewGroup) container).removeView(view);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {

        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        /**
         * The process for changing an existing View is to first process the {@link Adapter} change by calling any number of {@code notifyX()} methods, and then call {@link PagerAdapter#notifyDataSetChanged()}.
         * As a shortcut, you're free to override this method and intercept individual Item views before they are attached to their containing ViewPager. This can be useful, for example, if you are dealing with an Object of some kind as a page item and only have implementation work to do within your {@code PagerAdapter}, such as moving the existing on-screen View to a different position.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            // Makes the ViewPager destroy and rebuild every page on notifyDataSetChanged, so pages
            // never show a removed item after populate.
            return POSITION_NONE;
        }

        /**
         * Videos and streamable items show their preview, plus a play button when a stream exists,
         * which opens VideoStreamActivity for result. Images and items with a preview load it and
         * attach PhotoViewAttacher for zooming. All other items show their type icon.
         */
        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            final Item item = this.items.get(position);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.view_diaporama_item, null);

            // Use viewHolder pattern
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.imageView = view.findViewById(R.id.imageView);
            viewHolder.progressBar = view.findViewById(R.id.progressBar);
            viewHolder.buttonPlay = view.findViewById(R.id.buttonPlay);
            view.setTag(viewHolder);

            viewHolder.buttonPlay.setVisibility(View.GONE);
            viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            final ImageView imageView = viewHolder.imageView;

            ItemUtils.ItemMimeType itemType = ItemUtils.getItemType(item);
            if (itemType == ItemUtils.ItemMimeType.VIDEO || item.stream != null) {
                advImageLoader.displayImage(item.preview, item, viewHolder.imageView, ItemUtils.getItemIconResource(item), viewHolder.progressBar, false, true, ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.FIT_CENTER);
                if (item.stream != null) {
                    viewHolder.buttonPlay.setVisibility(View.VISIBLE);
                }
                viewHolder.buttonPlay.setOnClickListener(v -> {
                    Intent streamIntent = new Intent(getActivity(), VideoStreamActivity.class);
                    streamIntent.putExtra(VideoStreamActivity.EXTRA_ITEM, item);
                    startActivityForResult(streamIntent, REQUEST_CODE_VIDEOSTREAM);
                });

            } else if (itemType == ItemUtils.ItemMimeType.IMAGE || item.preview != null) {
                advImageLoader.displayImage(item.preview, item, viewHolder.imageView, ItemUtils.getItemIconResource(item), android.R.color.black, viewHolder.progressBar, false, false, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The attacher is created only after the bitmap is set, so zoom bounds
                        // match the loaded image.
                        new PhotoViewAttacher(imageView).update();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {

                    }
                });
            } else {
                viewHolder.imageView.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewHolder.imageView.setImageResource(ItemUtils.getItemIconResource(item));
            }

            // The inflated view is returned as the page key and matched by identity in
            // isViewFromObject.
            container.addView(view, 0);

            return view;
        }

        /**
         * item view is associated with reference object must be true. This method is required for a PagerAdapter to function properly.
         */
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        public void populate(final List<Item> items) {
            this.items.clear();
            // Copies the references into the adapter's own list, so later removals from the
            // fragment's list take effect only after the next populate.
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved; the position comes back from the source's selected item.
            return null;
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {

        }

    }

    /**
     * Thumbnails adapter of the gallery.
     */
    private class GalleryAdapter extends BaseAdapter {

        /**
         * Separate copy of the list for the thumbnails, refreshed through populate alongside the
         * pager.
         */
        private List<Item> items = new ArrayList<Item>();

        private class ViewHolder {

            ImageView imageViewIcon;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Item getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return this.items.get(position).id();
        }

        /**
         * Reuses convertView and the ViewHolder stored in its tag, then loads the thumbnail with
         * the type icon as a fallback; a null item leaves the view as it is.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.galleryitem_thumbnail, parent, false);
            }

            ViewHolder cachedView = (ViewHolder) view.getTag();
            if (cachedView == null) {
                cachedView = new ViewHolder();
                cachedView.imageViewIcon = view.findViewById(R.id.imageViewIcon);
                view.setTag(cachedView);
            }
            final Item item = this.items.get(position);

            if (item != null) {
                ShareBoxLogger.d(this, "thumbnail: " + item.thumbnail);

                advImageLoader.displayImage(item.thumbnail, item, cachedView.imageViewIcon, ItemUtils.getItemIconResource(item), false, true);
            }

            return view;
        }

        /**
         * Replaces the whole list and notifies the Gallery, which redraws its thumbnails.
         */
        public void populate(final List<Item> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }
}
