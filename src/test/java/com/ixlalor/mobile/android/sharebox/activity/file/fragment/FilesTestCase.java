package com.ixlalor.mobile.android.sharebox.activity.file.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.service.android.backgroundoperation.FileTransferService;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** What the tests of the files section share: the home screen's files list and its menus. */
public abstract class FilesTestCase extends ShareBoxTestCase {

    private ServiceController<FileTransferService> transferService;

    @After
    public void stopTransferService() {
        if (transferService != null) {
            transferService.destroy();
        }
    }

    /**
     * The app binds its FileTransferService when it starts; Robolectric only records the binding.
     * Creates the service as the system would and hands its binder to the app's connections.
     */
    protected void runTransferService() {
        transferService = Robolectric.buildService(FileTransferService.class).create();
        final IBinder binder = transferService.get().onBind(new Intent(app, FileTransferService.class));
        for (final ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, FileTransferService.class), binder);
        }
    }

    protected static FilePhoneFragment files(final MainActivity main) {
        return (FilePhoneFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragments);
    }

    /** Waits until the file list shows a row of that name, and returns its position. */
    public static int waitForRow(final MainActivity main, final String name) {
        final ListView list = main.findViewById(R.id.listViewItems);
        waitUntil(() -> position(list, name) >= 0);
        return position(list, name);
    }

    /** The position of the item of that name in the list, or -1. */
    protected static int position(final ListView list, final String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            final Object row = list.getAdapter().getItem(i);
            if (row instanceof Item && name.equals(((Item) row).name)) {
                return i;
            }
        }
        return -1;
    }

    /** A tap on the action bar's menu entry (also inside its sub-menus). */
    protected static void menu(final Activity activity, final int itemId) {
        final Menu menu = actionBarMenu(activity);
        assertTrue(menu.findItem(itemId).isVisible());
        menu.performIdentifierAction(itemId, 0);
        idle();
    }

    protected static Menu actionBarMenu(final Activity activity) {
        final Toolbar toolbar = activity.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        waitUntil(() -> toolbar.getMenu().size() > 0);
        return toolbar.getMenu();
    }

    /** A long press on the row starts the selection; then a tap on the selection menu's entry. */
    protected static void selectAndDo(final MainActivity main, final String name, final int actionId) {
        final int position = waitForRow(main, name);
        final ListView list = main.findViewById(R.id.listViewItems);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        final FilePhoneFragment fragment = files(main);
        assertNotNull(fragment.mSelectionActionMode);
        final Menu menu = fragment.mSelectionActionMode.getMenu();
        assertTrue(menu.findItem(actionId).isVisible());
        menu.performIdentifierAction(actionId, 0);
        idle();
    }

    /** A tap on the row. */
    protected static void tap(final MainActivity main, final String name) {
        final int position = waitForRow(main, name);
        final ListView list = main.findViewById(R.id.listViewItems);
        list.performItemClick(null, position, position);
        idle();
    }

    /** Taps the done button of the custom action bar of an activity. */
    protected static void done(final AppCompatActivity activity) {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        idle();
    }

    /** Types the text into the field of the app's last dialog and taps its main button. */
    protected static void answerDialog(final String text) {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        final EditText field = find(dialog.getWindow().getDecorView(), EditText.class).get(0);
        field.setText(text);
        dialog.findViewById(R.id.buttonAction2).performClick();
        idle();
    }
}
