/*
 * Inflates or wraps the onboarding layout and looks up its four required children by id, keeping
 * them in final fields so callers reach them without further lookups. Both inflate overloads
 * inflate detached, attach afterwards if asked, then delegate to bind. bind checks the views in a
 * fixed order and fails on the first one absent, so a binding either has every view or is never
 * built.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.PageIndicatorView;

/**
 * Holds the views of R.layout.activity_onboarding, rooted at a LinearLayout: the page pager, its
 * indicator and the two answer buttons. All four are required.
 */
public final class ActivityOnboardingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button buttonNegative;

    @NonNull
    public final Button buttonPositive;

    @NonNull
    public final ViewPager2 viewPager;

    @NonNull
    public final PageIndicatorView viewPagerIndicator;

    /**
     * Private: only bind calls it, once every lookup has returned non-null.
     */
    private ActivityOnboardingBinding(@NonNull LinearLayout rootView, @NonNull Button buttonNegative,
            @NonNull Button buttonPositive, @NonNull ViewPager2 viewPager,
            @NonNull PageIndicatorView viewPagerIndicator) {
        this.rootView = rootView;
        this.buttonNegative = buttonNegative;
        this.buttonPositive = buttonPositive;
        this.viewPager = viewPager;
        this.viewPagerIndicator = viewPagerIndicator;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the root gets no parent layout params and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
        // Attaching here rather than through inflate's own flag keeps the returned view the layout
        // root, since LayoutInflater returns the parent when asked to attach.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityOnboardingBinding bind(@NonNull View rootView) {
        // Holds the id being checked, so after a break it still names the view that was missing.
        int id;
        // A labeled block: each failed lookup breaks to the error path below instead of nesting
        // the checks.
        missingId: {
            id = R.id.buttonNegative;
            Button buttonNegative = ViewBindings.findChildViewById(rootView, id);
            if (buttonNegative == null) {
                break missingId;
            }

            id = R.id.buttonPositive;
            Button buttonPositive = ViewBindings.findChildViewById(rootView, id);
            if (buttonPositive == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            id = R.id.viewPagerIndicator;
            PageIndicatorView viewPagerIndicator = ViewBindings.findChildViewById(rootView, id);
            if (viewPagerIndicator == null) {
                break missingId;
            }

            // The layout root must be a LinearLayout, or this cast throws.
            return new ActivityOnboardingBinding((LinearLayout) rootView, buttonNegative,
                    buttonPositive, viewPager, viewPagerIndicator);
        }
        // getResourceName gives the full package:id/name form, e.g. ending in id/viewPager, for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown for whichever view is absent first, so a layout lacking one of the four ids fails
        // at bind time rather than at first use of the field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
