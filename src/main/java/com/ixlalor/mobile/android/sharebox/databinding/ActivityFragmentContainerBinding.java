/*
 * View binding for the activity_fragment_container layout, whose root is a FrameLayout. The root
 * and the container field come from the same view: bind casts the root once for each, with no
 * child lookup, so neither can be missing. Inflation follows the same path as the other bindings,
 * with inflate delegating to bind.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixlalor.mobile.android.sharebox.R;

import java.util.Objects;

/**
 * This class provides access to all the views within a layout
 * file without searching the view hierarchy via findViewById.
 */
public final class ActivityFragmentContainerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Same instance as getRoot(), typed as FrameLayout. Adding views to it changes the root
     * itself.
     */
    @NonNull
    public final FrameLayout container;

    private ActivityFragmentContainerBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout container) {
        this.rootView = rootView;
        this.container = container;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFragmentContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFragmentContainerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_fragment_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFragmentContainerBinding bind(@NonNull View rootView) {
        Objects.requireNonNull(rootView, "rootView");

        // Cast rather than found with findChildViewById, so a root that is not a FrameLayout
        // throws ClassCastException here instead of the missing-view error.
        FrameLayout container = (FrameLayout) rootView;

        return new ActivityFragmentContainerBinding((FrameLayout) rootView, container);
    }
}
