/*
 * Asks for a new name for one item and asks the target FileFragment to rename it. The field is
 * prefilled with the current name and capped at 256 characters. Renaming is requested only when
 * the text differs from the current name and passes the fragment's checkItemName; both failing
 * checks return false from the button listener. The dialog is built with setStayOpened(true).
 */
package com.ixlalor.mobile.android.sharebox.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.file.fragment.FileFragment;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

public class RenameItemDialogFragment extends SBDialogFragment {

    private static final String ARG_ITEM = "item";

    /**
     * The caller must set a FileFragment as the target fragment. Any other target fails this cast
     * with ClassCastException when the button is pressed, and a missing target gives null.
     */
    private FileFragment getTargetItemActionFragment() {
        return (FileFragment) getTargetFragment();
    }

    public static RenameItemDialogFragment newInstance(Item item) {
        RenameItemDialogFragment fragment = new RenameItemDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_ITEM, item);

        fragment.setArguments(args);
        fragment.setCancelable(true);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final Item item = args.getParcelable(ARG_ITEM);

        return DialogBuilder.from(getActivity())
                .setTitle(R.string.RENAME)
                .setMessage(R.string.ENTER_NEW_ITEM_NAME)
                .setTitleColorResId(R.color.cloud)
                .setStayOpened(true)
                .setContentEditText(R.string.FILE_NAME, item.name, InputType.TYPE_CLASS_TEXT,
                        new InputFilter.LengthFilter(256))
                .setButtonAction2(R.string.RENAME, new DialogBuilder.OnClickListener() {
                    @Override
                    public boolean onClick(View button) {
                        // The listener is handed the content EditText rather than the button, as
                        // this cast requires.
                        EditText editText = (EditText) button;
                        String newFileName = UIUtils.getText(editText);
                        // An unchanged name, for example the same text retyped, never reaches
                        // checkItemName or renameItem; item.name must be non-null for this equals
                        // call.
                        if (item.name.equals(newFileName)) {
                            return false;
                        }
                        FileFragment fragment = getTargetItemActionFragment();
                        // Check the name
                        if (!fragment.checkItemName(newFileName)) {
                            return false;
                        }
                        fragment.renameItem(item, newFileName);
                        return true;
                    }
                })
                .setButtonAction1(R.string.CANCEL, true)
                .show();
    }
}
