/*
 * View binding for the activity_main layout in which only the fragments FrameLayout is required.
 * Every other child (drawer, menu list, tab buttons and the free-up-space item) is looked up but
 * may be null if the inflated tree lacks it. bind therefore fails only when fragments is missing,
 * and callers must null-check the @Nullable fields before use. The free-up-space view is wrapped
 * in its own ListitemMenudrawerBinding, and mainLayout is the root itself.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.ext.AutoEffectButton;

/**
 * This class provides access to all the views within a layout
 * file without searching the view hierarchy via findViewById.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Held as a plain View, so the root may be any view type; no cast is applied to it.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final FrameLayout fragments;

    @Nullable
    public final LinearLayout leftMenu;

    @Nullable
    public final ListView listMenu;

    /**
     * Non-null because bind fills it with the root, so unlike the drawer and tab fields it never
     * needs a check.
     */
    @NonNull
    public final View mainLayout;

    @Nullable
    public final LinearLayout menuDrawer;

    @Nullable
    public final ImageView tabCleanStorage;

    @Nullable
    public final AutoEffectButton tabCloud;

    @Nullable
    public final AutoEffectButton tabFavorite;

    @Nullable
    public final AutoEffectButton tabGallery;

    @Nullable
    public final AutoEffectButton tabNote;

    @Nullable
    public final AutoEffectButton tabShare;

    /**
     * A nested binding over the free-up-space item rather than a raw view. It is null when that
     * view is absent.
     */
    @Nullable
    public final ListitemMenudrawerBinding viewFreeUpSpace;

    private ActivityMainBinding(@NonNull View rootView, @NonNull FrameLayout fragments,
            @Nullable LinearLayout leftMenu, @Nullable ListView listMenu, @NonNull View mainLayout,
            @Nullable LinearLayout menuDrawer, @Nullable ImageView tabCleanStorage,
            @Nullable AutoEffectButton tabCloud, @Nullable AutoEffectButton tabFavorite,
            @Nullable AutoEffectButton tabGallery, @Nullable AutoEffectButton tabNote,
            @Nullable AutoEffectButton tabShare, @Nullable ListitemMenudrawerBinding viewFreeUpSpace) {
        this.rootView = rootView;
        this.fragments = fragments;
        this.leftMenu = leftMenu;
        this.listMenu = listMenu;
        this.mainLayout = mainLayout;
        this.menuDrawer = menuDrawer;
        this.tabCleanStorage = tabCleanStorage;
        this.tabCloud = tabCloud;
        this.tabFavorite = tabFavorite;
        this.tabGallery = tabGallery;
        this.tabNote = tabNote;
        this.tabShare = tabShare;
        this.viewFreeUpSpace = viewFreeUpSpace;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The only lookup that can fail. If fragments is missing, id still holds
            // R.id.fragments when the error path runs.
            id = R.id.fragments;
            FrameLayout fragments = ViewBindings.findChildViewById(rootView, id);
            if (fragments == null) {
                break missingId;
            }

            // From here on lookups have no null check, so id keeps changing but is never read
            // again, and a missing view just yields a null field.
            id = R.id.left_menu;
            LinearLayout leftMenu = ViewBindings.findChildViewById(rootView, id);

            id = R.id.list_menu;
            ListView listMenu = ViewBindings.findChildViewById(rootView, id);

            // Not searched for: the root view serves as mainLayout, so the two fields always refer
            // to the same view.
            View mainLayout = rootView;

            id = R.id.menu_drawer;
            LinearLayout menuDrawer = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tab_clean_storage;
            ImageView tabCleanStorage = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tab_cloud;
            AutoEffectButton tabCloud = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tab_favorite;
            AutoEffectButton tabFavorite = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tab_gallery;
            AutoEffectButton tabGallery = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tab_note;
            AutoEffectButton tabNote = ViewBindings.findChildViewById(rootView, id);

            id = R.id.tab_share;
            AutoEffectButton tabShare = ViewBindings.findChildViewById(rootView, id);

            id = R.id.view_free_up_space;
            View viewFreeUpSpace = ViewBindings.findChildViewById(rootView, id);
            ListitemMenudrawerBinding viewFreeUpSpaceBinding;
            // The nested binding is built only when the view is present, with the found view
            // passed to ListitemMenudrawerBinding.bind as its root. For example, when
            // view_free_up_space exists the field gets a binding over it; otherwise it is null.
            if (viewFreeUpSpace != null) {
                viewFreeUpSpaceBinding = ListitemMenudrawerBinding.bind(viewFreeUpSpace);
            } else {
                viewFreeUpSpaceBinding = null;
            }

            // Optional fields are passed as found, null or not, so the same binding works for a
            // tree that lacks the drawer or the tabs.
            return new ActivityMainBinding(rootView, fragments, leftMenu, listMenu, mainLayout, menuDrawer,
                    tabCleanStorage, tabCloud, tabFavorite, tabGallery, tabNote, tabShare, viewFreeUpSpaceBinding);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
