/*
 * Binds a layout whose root view is itself a ListView, so no child lookup happens and getRoot and
 * list refer to the same object. The inflate overloads inflate the layout and pass the root
 * straight to bind, which checks it for null, casts it and builds the binding.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixlalor.mobile.android.sharebox.R;

/**
 * A view binding class for view_setting_transfer_center_service.xml.
 */
public final class ViewSettingTransferCenterServiceBinding implements ViewBinding {
    @NonNull
    private final ListView rootView;

    /**
     * Set from the same root view as rootView in bind.
     */
    @NonNull
    public final ListView list;

    private ViewSettingTransferCenterServiceBinding(@NonNull ListView rootView,
            @NonNull ListView list) {
        this.rootView = rootView;
        this.list = list;
    }

    @Override
    @NonNull
    public ListView getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewSettingTransferCenterServiceBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewSettingTransferCenterServiceBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Not attached here, so the inflated root is the ListView that bind expects.
        View root = inflater.inflate(R.layout.view_setting_transfer_center_service, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewSettingTransferCenterServiceBinding bind(@NonNull View rootView) {
        // Casting null does not throw, so without this check a null root would produce a binding
        // with null fields.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the layout's root is not a ListView.
        ListView list = (ListView) rootView;
        return new ViewSettingTransferCenterServiceBinding((ListView) rootView, list);
    }
}
