/*
 * Gallery sync settings for the signed-in account. A checkbox mirrors and sets the system's
 * automatic-sync flag for the account on a fixed content provider authority, and a button requests
 * a forced full gallery sync. Services needed by the base class are assigned in onCreate, and the
 * view helpers run in onViewCreated once the layout is inflated.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.gallery;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.auth.ShareBoxAccountUtils;
import com.ixlalor.mobile.android.sharebox.gallerysync.GallerySyncUtils;
import com.ixlalor.mobile.android.sharebox.ui.settings.SettingsButtonView;
import com.ixlalor.mobile.android.sharebox.ui.settings.SettingsCbxView;

public class SettingsGalleryFragment extends ItemActionFragment {
    private SettingsCbxView mCbxViewGallerySync;
    private SettingsButtonView mButtonViewPreload;

    private void initializeButtonPreload() {
        mButtonViewPreload.setOnClickListener(v -> {
            // The account is looked up again on every click, so the sync request targets whatever
            // account is current at that moment.
            Account account = ShareBoxAccountUtils.getAccount(getActivity());
            GallerySyncUtils.forceFullSync(account);
        });
    }

    @SuppressWarnings("deprecation")
    private void initializeSwitchGallerySync() {
        // The account is read once and captured by the listener below, so later toggles use this
        // account.
        Account account = ShareBoxAccountUtils.getAccount(getActivity());
        // Disabling save-from-parent stops the view hierarchy from restoring a stale checked state
        // over the value read from ContentResolver just below.
        mCbxViewGallerySync.setSaveFromParentEnabled(false);
        // The initial state comes from the system sync setting; the listener is attached
        // afterwards, so this setChecked does not write the value back.
        mCbxViewGallerySync.setChecked(ContentResolver.getSyncAutomatically(account, "com.ixlalor.sosphotos.gallery.stub.provider"));
        mCbxViewGallerySync.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Each toggle immediately changes the system auto-sync setting for this account and
            // authority.
            ContentResolver.setSyncAutomatically(account, "com.ixlalor.sosphotos.gallery.stub.provider", isChecked);
        });
    }


    // Override
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShareBoxApplication application = getShareBoxApplication();
        // These inherited fields from ItemActionFragment are filled in onCreate, before any view
        // exists.
        preferencesService = application.getPreferencesService();
        beanService = application.getModelBeanService();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both views are looked up in the inflated layout before the initializers run, since both
        // attach listeners to them.
        mCbxViewGallerySync = view.findViewById(R.id.cbx_gallery_sync);
        mButtonViewPreload = view.findViewById(R.id.btn_preload);

        initializeSwitchGallerySync();
        initializeButtonPreload();
    }
}
