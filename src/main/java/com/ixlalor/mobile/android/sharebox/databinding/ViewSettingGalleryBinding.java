/*
 * Binds the gallery-settings layout, whose root is a LinearLayout, to its two settings widgets, a
 * SettingsButtonView and a SettingsCbxView. The inflate overloads inflate the layout and call
 * bind, which finds the button first and the checkbox second, then builds the binding. A missing
 * widget makes bind throw, naming the first id it could not find.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.settings.SettingsButtonView;
import com.ixlalor.mobile.android.sharebox.ui.settings.SettingsCbxView;

/**
 * A view binding class for view_setting_gallery.xml.
 */
public final class ViewSettingGalleryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Found under R.id.btn_preload; the field name differs from the resource id.
     */
    @NonNull
    public final SettingsButtonView btnPreload;

    /**
     * Found under R.id.cbx_gallery_sync.
     */
    @NonNull
    public final SettingsCbxView cbxGallerySync;

    private ViewSettingGalleryBinding(@NonNull LinearLayout rootView,
            @NonNull SettingsButtonView btnPreload, @NonNull SettingsCbxView cbxGallerySync) {
        this.rootView = rootView;
        this.btnPreload = btnPreload;
        this.cbxGallerySync = cbxGallerySync;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewSettingGalleryBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): detached, with no parent layout parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewSettingGalleryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Not attached by the inflater, so bind receives the LinearLayout root and not the parent.
        View root = inflater.inflate(R.layout.view_setting_gallery, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewSettingGalleryBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            id = R.id.btn_preload;
            // The found view is cast to SettingsButtonView on assignment; a different type under
            // this id throws ClassCastException.
            SettingsButtonView btnPreload = ViewBindings.findChildViewById(rootView, id);
            if (btnPreload == null) {
                break missingId;
            }

            id = R.id.cbx_gallery_sync;
            SettingsCbxView cbxGallerySync = ViewBindings.findChildViewById(rootView, id);
            if (cbxGallerySync == null) {
                break missingId;
            }

            // rootView must itself be a LinearLayout, or this cast throws ClassCastException.
            return new ViewSettingGalleryBinding((LinearLayout) rootView, btnPreload,
                    cbxGallerySync);
        }
        // For example, if btn_preload is present but cbx_gallery_sync is not, id is
        // R.id.cbx_gallery_sync and that name is reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
