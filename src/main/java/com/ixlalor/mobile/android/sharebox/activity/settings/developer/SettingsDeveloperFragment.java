/*
 * A developer panel that shows debug switches, maintenance buttons and a text dump of the running
 * configuration. onCreate pulls the shared services from the application object, and onViewCreated
 * binds the views and then calls setup, which depends on both. The two checkboxes write straight
 * into public debug flags on the shared Configuration. The buttons clear the image loader's memory
 * cache, ask the server to clear camera-upload fingerprints, and copy the app's SQLite files to
 * external storage.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings.developer;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivityFragment;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Config;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.service.AdvImageLoader;
import com.ixlalor.mobile.android.sharebox.service.Configuration;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;
import com.ixlalor.mobile.android.sharebox.utils.FileUtils;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Developer settings fragment
 * 
 */
public class SettingsDeveloperFragment extends MainActivityFragment {
    /**
     * Shared application services, set in onCreate and read by setup and the click handlers, so
     * they must be bound before the view is built.
     */
    private Configuration mConfiguration;
    private AdvImageLoader mAdvImageLoader;
    private PreferencesService mPreferencesService;
    private OperationService mOperationService;

    /**
     * View references, valid only after bindViews runs in onViewCreated.
     */
    private Button mButtonClearMemCache;
    private TextView mTextViewConfig;
    private CheckBox mCbxShowDeleteTrashMsg;
    private CheckBox mCbxShowPaymentRequired;
    private Button mButtonExportDbs;
    private Button mButtonClearFingerprints;

    private void bindServices() {
        final ShareBoxApplication application = getShareBoxApplication();
        mConfiguration = application.getConfiguration();
        mAdvImageLoader = application.getAdvImageLoader();
        mPreferencesService = application.getPreferencesService();
        mOperationService = application.getOperationService();
    }

    private void bindViews() {
        mButtonClearMemCache = (Button) findView(R.id.buttonClearMemCache);
        mTextViewConfig = (TextView) findView(R.id.textViewConfig);
        mCbxShowDeleteTrashMsg = (CheckBox) findView(R.id.cbxShowDeleteTrashMsg);
        mCbxShowPaymentRequired = (CheckBox) findView(R.id.cbxShowPaymentRequired);
        mButtonExportDbs = (Button) findView(R.id.buttonExportDbs);
        mButtonClearFingerprints = (Button) findView(R.id.buttonClearFingerprints);
    }

    /**
     * Clear server fingerprints for Camera Albums
     */
    private void clearServerCameraUploadFingerprints() {
        // A blocking waiting popup is shown before the request and hidden again in
        // operationTerminated.
        PopupUtils.waiting(getActivity());

        mOperationService.clearInstantUploadFingerprints(new BaseOperationResultListener<Void>() {

            @Override
            public void operationFailed(Operation operation, OperationException exception) {
                // Super is called first so the base listener's own failure handling still runs
                // before the log entry and toast.
                super.operationFailed(operation, exception);

                ShareBoxLogger.e(SettingsDeveloperFragment.this, "Error while deleting item fingerprints", exception);
                Toast.makeText(getActivity(), "Fails to clear camera fingerprints on server", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void operationTerminated(Operation operation) {
                // Hiding the popup is done in operationTerminated, the listener's end-of-operation
                // callback, not in the failure branch alone.
                super.operationTerminated(operation);

                PopupUtils.hideWaiting(getActivity());
            }
        });
    }

    /**
     * The warning is silenced because getActivity, getParentFile and listFiles can all return
     * null, and the code uses their results directly.
     */
    @SuppressWarnings("ConstantConditions")
    private void copyDbsToExternalStorage() {
        final Context context = getActivity();
        // Copies go to the root of external storage, each keeping its source file name.
        final File externalDir = Environment.getExternalStorageDirectory();

        final File ourFilesDir = context.getFilesDir();
        // The databases directory is found as a sibling of the files directory: for a files dir
        // ending in <pkg>/files, the parent is <pkg> and the match is its child named "databases".
        final File dbsParentDir = ourFilesDir.getParentFile();
        final File ourDatabasesDir = Arrays.asList(dbsParentDir.listFiles()).stream()
                .filter(file -> file.getName().equals("databases")).findFirst().orElse(null);
        // If no databases directory exists, a toast is shown and nothing is copied.
        if (ourDatabasesDir == null) {
            Toast.makeText(context, "Databases not found", Toast.LENGTH_SHORT).show();
            return;
        }

        final File[] ourDbFiles = ourDatabasesDir.listFiles();
        int countDbsCopied = 0;
        for (File dbFile : ourDbFiles) {
            // Only names ending in ".db" are copied, so companion files such as journals are
            // skipped.
            if (dbFile.getName().endsWith(".db")) {
                final File destDbFile = new File(externalDir, dbFile.getName());
                // Any earlier export with the same name is deleted first, so the copy starts from
                // an empty destination.
                destDbFile.delete();
                try {
                    ShareBoxLogger.d(this, "Copy " + dbFile + " to " + destDbFile);
                    FileUtils.copy(dbFile, destDbFile);
                    // The counter is raised only after a copy succeeds; an IOException is printed
                    // and skipped, so the loop carries on with the remaining files.
                    countDbsCopied++;
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
        }

        // The toast reports successful copies only; for example, three .db files with one failure
        // shows "2 files copied".
        Toast.makeText(context, countDbsCopied + " files copied", Toast.LENGTH_SHORT).show();
    }

    private void setup() {
        // Each checkbox is set from the current flag before its listener is attached, so this
        // initial setChecked does not fire the listener and write the value back.
        mCbxShowPaymentRequired.setChecked(mConfiguration.mDebugShowPaymentRequired);
        mCbxShowPaymentRequired
                .setOnCheckedChangeListener((buttonView, isChecked) -> mConfiguration.mDebugShowPaymentRequired = isChecked);

        mCbxShowDeleteTrashMsg.setChecked(mConfiguration.mDebugShowTrashDeleteMsg);
        mCbxShowDeleteTrashMsg
                .setOnCheckedChangeListener((buttonView, isChecked) -> mConfiguration.mDebugShowTrashDeleteMsg = isChecked);

        mButtonClearMemCache.setOnClickListener(v -> getShareBoxApplication().getAdvImageLoader().clearMemoryCache());

        mButtonClearFingerprints.setOnClickListener(v -> clearServerCameraUploadFingerprints());
        mButtonExportDbs.setOnClickListener(v -> copyDbsToExternalStorage());

        // The values below are gathered once when the view is built; the text does not refresh if
        // they change later.
        final Config config = mPreferencesService.getConfig();
        final long userId = config.userId;
        final int rootItemId = config.rootItemId;
        final String deviceId = getShareBoxApplication().getAdvHttpRequester().getDeviceID();
        // The memory cache is shown through its toString output, captured at the moment the view
        // is built.
        final String advMemCacheStr = mAdvImageLoader.getMemoryCache().toString();

        final String ga_trackingId = getString(R.string.ga_trackingId);
        final String importScheme = getString(R.string.IMPORT_SCHEME);
        final String documentsAuthorities = "com.ixlalor.sosphotos.documents";
        final String notesAuthorities = "com.ixlalor.sosphotos.notes.provider";
        final String accountType = "com.ixlalor.sosphotos.acc";
        final String galleryAuthorities = "com.ixlalor.sosphotos.gallery.stub.provider";

        final String appName = mConfiguration.appName;
        final String serverURL = mConfiguration.domainName;
        final String contextURL = mConfiguration.restSubdir;
        // String.valueOf turns a null URL into the text "null" instead of throwing.
        final String feedBackEmail = String.valueOf(mConfiguration.urls.getSupport());
        final String cguUrl = String.valueOf(mConfiguration.urls.getCgu());
        final String upgradeUrl = String.valueOf(mConfiguration.urls.getUpgrade());
        final String userAgent = mConfiguration.userAgent;
        // Port and ssl are fixed literals here and are not read from Configuration.
        final String port = "443";
        final String ssl = "true";
        final String baseUrl = mConfiguration.baseUrl;
        final String googleCastAppId = mConfiguration.googleCastAppId;

        // Builds one multi-line text, with dashed separator lines splitting it into user identity,
        // image cache, app identifiers and server configuration sections.
        mTextViewConfig.setText("userId: " + userId + "\nrootItemId: " + rootItemId + "\ndeviceId: " + deviceId
                + "\n----------------------------------------------------------------\n" + "advImageLoader.getMemoryCache:" + advMemCacheStr
                + "\n----------------------------------------------------------------\n" + "ga_trackingId:" + ga_trackingId + "\n"
                + "IMPORT_SCHEME:" + importScheme + "\n" + "DOCUMENTS_PROVIDER_AUTHORITIES:" + documentsAuthorities + "\n"
                + "NOTES_PROVIDER_AUTHORITIES:" + notesAuthorities + "\n" + "ACCOUNT_TYPE:" + accountType + "\n"
                + "GALLERY_STUB_PROVIDER_AUTHORITIES:" + galleryAuthorities + "\n"
                + "----------------------------------------------------------------\n" + "appName:" + appName + "\n" + "serverURL:" + serverURL
                + "\n" + "contextURI:" + contextURL + "\n" + "feedBackEmail:" + feedBackEmail + "\n" + "cguURL:" + cguUrl + "\n" + "upgradeURL:"
                + upgradeUrl + "\n" + "userAgent:" + userAgent + "\n" + "ssl:" + ssl + "\n" + "port:" + port + "\n" + "baseUrl:" + baseUrl + "\n"
                + "GoogleCast AppId:" + googleCastAppId + "\n");
    }

    // Override

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Services are bound in onCreate, before onViewCreated calls setup, which reads
        // mConfiguration, mPreferencesService and mAdvImageLoader.
        bindServices();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment framework adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_settings_developer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound before setup attaches listeners and fills the text.
        bindViews();

        setup();
    }
}
