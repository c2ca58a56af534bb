/*
 * View binding for the activity_enter_pincode layout, whose ScrollView root must contain a
 * PinCodeView. bind looks the PinCodeView up by id and throws a NullPointerException naming that
 * id when it is absent, so a built binding always has a non-null pinCodeView. The inflate
 * overloads feed their freshly inflated tree to bind.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.PinCodeView;

/**
 * This class provides access to all the views within a layout
 * file without searching the view hierarchy via findViewById.
 */
public final class ActivityEnterPincodeBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final PinCodeView pinCodeView;

    private ActivityEnterPincodeBinding(@NonNull ScrollView rootView, @NonNull PinCodeView pinCodeView) {
        this.rootView = rootView;
        this.pinCodeView = pinCodeView;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityEnterPincodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityEnterPincodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_enter_pincode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityEnterPincodeBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets a failed lookup jump with break straight to the error path below,
        // skipping the return. id holds the id that was searched for.
        missingId: {
            id = R.id.pinCodeView;
            PinCodeView pinCodeView = ViewBindings.findChildViewById(rootView, id);
            if (pinCodeView == null) {
                break missingId;
            }

            return new ActivityEnterPincodeBinding((ScrollView) rootView, pinCodeView);
        }
        // getResourceName turns the numeric id into its resource name for the message, for example
        // a name ending in id/pinCodeView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
