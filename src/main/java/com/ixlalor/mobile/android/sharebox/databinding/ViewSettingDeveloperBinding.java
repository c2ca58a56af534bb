/*
 * Holds typed references to the controls of the developer-settings layout: three buttons, two
 * checkboxes and a text view, under a LinearLayout root. Both inflate overloads inflate the layout
 * and pass its root to bind. bind looks up each control by id in a fixed order, building the
 * binding only if all six are present and otherwise throwing with the first missing id. The fields
 * are final and set once in the private constructor.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

/**
 * A view binding class for view_setting_developer.xml.
 */
public final class ViewSettingDeveloperBinding implements ViewBinding {
    /**
     * The layout's LinearLayout root, returned by getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button buttonClearFingerprints;

    @NonNull
    public final Button buttonClearMemCache;

    @NonNull
    public final Button buttonExportDbs;

    /**
     * Typed as CheckBox, so the view under R.id.cbxShowDeleteTrashMsg must be a CheckBox or
     * subclass.
     */
    @NonNull
    public final CheckBox cbxShowDeleteTrashMsg;

    @NonNull
    public final CheckBox cbxShowPaymentRequired;

    @NonNull
    public final TextView textViewConfig;

    /**
     * Private, so every instance passes through bind's lookups first.
     */
    private ViewSettingDeveloperBinding(@NonNull LinearLayout rootView,
            @NonNull Button buttonClearFingerprints, @NonNull Button buttonClearMemCache,
            @NonNull Button buttonExportDbs, @NonNull CheckBox cbxShowDeleteTrashMsg,
            @NonNull CheckBox cbxShowPaymentRequired, @NonNull TextView textViewConfig) {
        this.rootView = rootView;
        this.buttonClearFingerprints = buttonClearFingerprints;
        this.buttonClearMemCache = buttonClearMemCache;
        this.buttonExportDbs = buttonExportDbs;
        this.cbxShowDeleteTrashMsg = cbxShowDeleteTrashMsg;
        this.cbxShowPaymentRequired = cbxShowPaymentRequired;
        this.textViewConfig = textViewConfig;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewSettingDeveloperBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): the root stays detached and gets no layout
        // parameters from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewSettingDeveloperBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters only; attachToParent is handled below so that bind
        // receives the layout's own root.
        View root = inflater.inflate(R.layout.view_setting_developer, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in the order of the fields, and the labelled block is left by the first null.
     * The error code after the block runs only in that case.
     */
    @NonNull
    public static ViewSettingDeveloperBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            // Setting id before each lookup keeps it equal to the id of the view that caused any
            // break.
            id = R.id.buttonClearFingerprints;
            Button buttonClearFingerprints = ViewBindings.findChildViewById(rootView, id);
            if (buttonClearFingerprints == null) {
                break missingId;
            }

            id = R.id.buttonClearMemCache;
            Button buttonClearMemCache = ViewBindings.findChildViewById(rootView, id);
            if (buttonClearMemCache == null) {
                break missingId;
            }

            id = R.id.buttonExportDbs;
            Button buttonExportDbs = ViewBindings.findChildViewById(rootView, id);
            if (buttonExportDbs == null) {
                break missingId;
            }

            id = R.id.cbxShowDeleteTrashMsg;
            // Assignment casts the found view to CheckBox, so a view of another type under this id
            // throws ClassCastException here.
            CheckBox cbxShowDeleteTrashMsg = ViewBindings.findChildViewById(rootView, id);
            if (cbxShowDeleteTrashMsg == null) {
                break missingId;
            }

            id = R.id.cbxShowPaymentRequired;
            CheckBox cbxShowPaymentRequired = ViewBindings.findChildViewById(rootView, id);
            if (cbxShowPaymentRequired == null) {
                break missingId;
            }

            id = R.id.textViewConfig;
            TextView textViewConfig = ViewBindings.findChildViewById(rootView, id);
            if (textViewConfig == null) {
                break missingId;
            }

            // rootView must be a LinearLayout, or this cast throws ClassCastException.
            return new ViewSettingDeveloperBinding((LinearLayout) rootView, buttonClearFingerprints,
                    buttonClearMemCache, buttonExportDbs, cbxShowDeleteTrashMsg,
                    cbxShowPaymentRequired, textViewConfig);
        }
        // For example, if the three buttons are found but cbxShowDeleteTrashMsg is not, id is
        // R.id.cbxShowDeleteTrashMsg, and neither cbxShowPaymentRequired nor textViewConfig is
        // looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
