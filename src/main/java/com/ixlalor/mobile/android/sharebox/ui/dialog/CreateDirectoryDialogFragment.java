package com.ixlalor.mobile.android.sharebox.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.file.fragment.FileFragment;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

/**
 * Asks for the name of a new folder. The target fragment must be a FileFragment, which validates
 * the name and creates the folder in its current directory.
 */
public class CreateDirectoryDialogFragment extends SBDialogFragment {

    public static CreateDirectoryDialogFragment newInstance() {
        CreateDirectoryDialogFragment fragment = new CreateDirectoryDialogFragment();
        fragment.setArguments(new Bundle());
        fragment.setCancelable(true);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return DialogBuilder.from(getActivity())
                .setTitle(R.string.ADD)
                .setMessage(R.string.ENTER_NEW_ITEM_NAME)
                .setTitleColorResId(R.color.cloud)
                .setStayOpened(true)
                .setContentEditText(R.string.FILE_NAME, "", InputType.TYPE_CLASS_TEXT,
                        new InputFilter.LengthFilter(256))
                .setButtonAction2(R.string.ADD, view -> {
                    final String directoryName = UIUtils.getText((EditText) view);
                    final FileFragment fragment = (FileFragment) getTargetFragment();
                    // An invalid name keeps the dialog open; checkItemName tells the user why.
                    if (!fragment.checkItemName(directoryName)) {
                        return false;
                    }
                    fragment.createDirectory(directoryName, null);
                    return true;
                })
                .setButtonAction1(R.string.CANCEL, true)
                .show();
    }
}
