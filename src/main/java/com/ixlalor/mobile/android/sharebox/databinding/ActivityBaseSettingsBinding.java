/*
 * View binding for the activity_base_settings layout, whose root is a RelativeLayout. It exposes
 * only that root and binds no child views. inflate builds the view tree and hands it to bind,
 * which wraps it.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixlalor.mobile.android.sharebox.R;

import java.util.Objects;

/**
 * This class provides access to all the views within a layout
 * file without searching the view hierarchy via findViewById.
 */
public final class ActivityBaseSettingsBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    private ActivityBaseSettingsBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBaseSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBaseSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false lets parent supply layout parameters without adding
        // the view. Attaching is done by hand below, so a true attachToParent needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.activity_base_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityBaseSettingsBinding bind(@NonNull View rootView) {
        Objects.requireNonNull(rootView, "rootView");

        // The cast throws ClassCastException if the given root is not a RelativeLayout.
        return new ActivityBaseSettingsBinding((RelativeLayout) rootView);
    }
}
