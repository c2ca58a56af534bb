package com.ixlalor.mobile.android.sharebox.activity.file.upload;

import com.ixlalor.mobile.android.sharebox.activity.FragmentWrapperActivity;

/**
 * Receives the files that other apps share (ACTION_SEND, ACTION_SEND_MULTIPLE) and lets the user
 * pick the folder to upload them to.
 */
public class UploadFileActivity extends FragmentWrapperActivity<UploadFileFragment> {

    public UploadFileActivity() {
        super(UploadFileFragment.class);
    }
}
