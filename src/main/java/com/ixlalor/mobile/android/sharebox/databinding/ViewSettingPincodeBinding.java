/*
 * Binds the pincode-settings layout, whose root is a LinearLayout, to its two SettingsButtonView
 * entries, one for activating and one for changing the pincode. The inflate overloads inflate the
 * layout and pass the root to bind. bind finds each button by id, the activate button first, and
 * builds the binding through the private constructor. If either button is absent, bind throws with
 * that button's resource name instead of returning.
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

/**
 * A view binding class for view_setting_pincode.xml.
 */
public final class ViewSettingPincodeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Found under R.id.btn_activate_pincode, which bind looks up first.
     */
    @NonNull
    public final SettingsButtonView btnActivatePincode;

    /**
     * Found under R.id.btn_change_pincode, looked up only after the activate button was found.
     */
    @NonNull
    public final SettingsButtonView btnChangePincode;

    private ViewSettingPincodeBinding(@NonNull LinearLayout rootView,
            @NonNull SettingsButtonView btnActivatePincode,
            @NonNull SettingsButtonView btnChangePincode) {
        this.rootView = rootView;
        this.btnActivatePincode = btnActivatePincode;
        this.btnChangePincode = btnChangePincode;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewSettingPincodeBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false), giving a detached root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewSettingPincodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent provides layout parameters only, so bind receives the layout's LinearLayout
        // root.
        View root = inflater.inflate(R.layout.view_setting_pincode, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewSettingPincodeBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            id = R.id.btn_activate_pincode;
            // Assignment casts the found view to SettingsButtonView, so another view type under
            // this id throws ClassCastException.
            SettingsButtonView btnActivatePincode = ViewBindings.findChildViewById(rootView, id);
            if (btnActivatePincode == null) {
                break missingId;
            }

            id = R.id.btn_change_pincode;
            SettingsButtonView btnChangePincode = ViewBindings.findChildViewById(rootView, id);
            if (btnChangePincode == null) {
                break missingId;
            }

            // rootView must itself be a LinearLayout, or this cast throws ClassCastException.
            return new ViewSettingPincodeBinding((LinearLayout) rootView, btnActivatePincode,
                    btnChangePincode);
        }
        // For example, if btn_activate_pincode is missing, id is still R.id.btn_activate_pincode
        // and btn_change_pincode is never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
