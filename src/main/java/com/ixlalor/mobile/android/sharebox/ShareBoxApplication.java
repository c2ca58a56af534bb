/*
 * Application subclass that builds the app's shared services once at startup and hands them out to
 * the rest of the app through getters. onCreate creates the lifecycle callback set and then calls
 * initServices, which wires the services in dependency order and finally clears the
 * servicesInitializing flag. Activities report their pauses and resumes here, so a resume after
 * more than five seconds of inactivity counts as entering the foreground. Entering the foreground
 * notifies the registered callbacks and may open the PIN code screen. Authentication state is
 * derived from the OAuth access token together with the security type held in the stored config.
 */
package com.ixlalor.mobile.android.sharebox;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jakewharton.threetenabp.AndroidThreeTen;
import com.ixlalor.mobile.android.sharebox.activity.EnterPinCodeActivity;
import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.TransferCenterAgregator;
import com.ixlalor.mobile.android.sharebox.cast.GoogleCastManager;
import com.ixlalor.mobile.android.sharebox.cast.ShareboxGoogleCastAuthenticator;
import com.ixlalor.mobile.android.sharebox.gallerysync.GallerySyncStateHolder;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.manager.InstantDeleteManager;
import com.ixlalor.mobile.android.sharebox.manager.InstantUploadManager;
import com.ixlalor.mobile.android.sharebox.manager.SyncManager;
import com.ixlalor.mobile.android.sharebox.model.ModelBeanService;
import com.ixlalor.mobile.android.sharebox.model.ModelDatabaseService;
import com.ixlalor.mobile.android.sharebox.model.ModelStorageService;
import com.ixlalor.mobile.android.sharebox.model.bean.AccountSecurityType;
import com.ixlalor.mobile.android.sharebox.model.bean.Config;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformer;
import com.ixlalor.mobile.android.sharebox.model.search.SearchMemoryCache;
import com.ixlalor.mobile.android.sharebox.operation.OperationFactory;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.service.AdvImageLoader;
import com.ixlalor.mobile.android.sharebox.service.AdvPopupManager;
import com.ixlalor.mobile.android.sharebox.service.ConfigDependantService;
import com.ixlalor.mobile.android.sharebox.service.Configuration;
import com.ixlalor.mobile.android.sharebox.service.PathService;
import com.ixlalor.mobile.android.sharebox.service.PreferencesService;
import com.ixlalor.mobile.android.sharebox.service.android.InstantUploadService;
import com.ixlalor.mobile.android.sharebox.service.oauth.IOauthService;
import com.ixlalor.mobile.android.sharebox.service.oauth.OauthService;

import java.util.HashSet;

/**
 * Main application class for Sharebox.
 * 
 * <p>
 * This class contains convenient methods to manage the whole application.
 * 
 */
public class ShareBoxApplication extends Application {

    /**
     * Listener told each time the app comes back to the foreground, as detected by
     * notifyActivityResume; register and unregister it through the methods at the end of this
     * class.
     */
    public interface ApplicationLifeCycleCallback {
        void onApplicationEnterForeground();
    }

    /**
     * Gap in milliseconds between the last activity pause and the next resume beyond which the app
     * counts as having returned from the background.
     */
    private static final long INACTIVITY_THRESHOLD = 5000;

    private AdvHttpRequester advHttpRequester;
    private AdvImageLoader advImageLoader;
    private AdvPopupManager advPopupManager;
    private ConfigDependantService configDependantService;
    private Configuration configuration;
    private InstantDeleteManager instantDeleteManager;
    private InstantUploadManager instantUploadManager;
    private GoogleCastManager googleCastManager;
    private GallerySyncStateHolder mGallerySyncStateHolder;
    private JsonTransformer jsonTransformer;
    private ModelBeanService modelBeanService;
    private ModelDatabaseService modelDatabaseService;
    private IOauthService oauthService;
    private OperationService operationService;
    private PathService pathService;
    public PreferencesService preferencesService;
    private SearchMemoryCache searchMemoryCache;
    private SyncManager syncManager;
    private TransferCenterAgregator mTransferCenterAgregator;
    /**
     * Starts true and becomes false only on the last line of initServices, so it stays true while
     * the services are being built.
     */
    private boolean servicesInitializing = true;
    /**
     * Wall-clock time of the last activity pause; 0 until the first pause, which lets the first
     * resume count as entering the foreground.
     */
    private long lastActivityTime;
    /**
     * Created in onCreate before any registration can happen; being a set, registering the same
     * callback twice keeps a single entry, and the notification order is unspecified.
     */
    private HashSet<ApplicationLifeCycleCallback> applicationLifeCycleCallbacks;

    /**
     * Construction order follows the dependencies: each service is built only after the services
     * passed to its constructor exist.
     */
    private void initServices() {
        Context context = getApplicationContext();

        jsonTransformer = new JsonTransformer();

        preferencesService = new PreferencesService(context, jsonTransformer);
        configuration = new Configuration(getApplicationContext(), preferencesService);
        pathService = new PathService(context);
        advHttpRequester = new AdvHttpRequester(context, configuration, preferencesService);
        advImageLoader = new AdvImageLoader(context, configuration, pathService, advHttpRequester);
        // modelDatabaseService is assigned inside this call so the same instance is both kept in
        // the field and passed to ModelBeanService; SyncManager and InstantDeleteManager below
        // rely on it being set here.
        modelBeanService = new ModelBeanService(advImageLoader, modelDatabaseService = new ModelDatabaseService(context),
                new ModelStorageService(pathService), pathService);
        operationService = new OperationService(context, new OperationFactory(jsonTransformer, pathService,
                advHttpRequester), preferencesService, pathService, advImageLoader, advHttpRequester,
                modelBeanService);
        // The OAuth service needs operationService, which needs advHttpRequester, so the requester
        // is built first and gets the OAuth service afterwards through init; the cast is needed
        // because the field has the interface type.
        advHttpRequester.init((OauthService) (oauthService = new OauthService(context, preferencesService,
                operationService, modelBeanService)));
        syncManager = new SyncManager(context, modelDatabaseService, operationService, pathService, modelBeanService);
        searchMemoryCache = new SearchMemoryCache();
        advPopupManager = new AdvPopupManager(preferencesService);
        configDependantService = new ConfigDependantService(preferencesService);
        mGallerySyncStateHolder = new GallerySyncStateHolder(context);
        instantUploadManager = new InstantUploadManager(context);
        // This manager receives the application itself rather than just the context.
        instantDeleteManager = new InstantDeleteManager(modelDatabaseService, this);
        mTransferCenterAgregator = new TransferCenterAgregator(context, instantUploadManager, mGallerySyncStateHolder,
                syncManager);
        googleCastManager = new GoogleCastManager(context, advImageLoader, configuration, jsonTransformer,
                new ShareboxGoogleCastAuthenticator(operationService, preferencesService));

        // Set only after every service is assigned, so callers polling isServicesInitializing see
        // false only once all getters return built services.
        servicesInitializing = false;

    }

    /**
     * Callbacks run first, then the PIN check; the check skips EnterPinCodeActivity itself so the
     * PIN screen does not launch another copy of itself.
     */
    private void notifyApplicationEnterForeground(final Activity activity) {
        ShareBoxLogger.d(this, "Application enter foreground with activity " + activity);

        for (ApplicationLifeCycleCallback applicationLifeCycleCallback : applicationLifeCycleCallbacks) {
            applicationLifeCycleCallback.onApplicationEnterForeground();
        }

        if (!(activity instanceof EnterPinCodeActivity) && preferencesService.hasPinCode()) {
            // Starts the PIN screen in CHECK mode with the stored code to match, as a modal screen
            // allowing at most 5 tries; FLAG_ACTIVITY_SINGLE_TOP reuses the screen if it is
            // already on top.
            Intent showPinCode = new Intent(activity, EnterPinCodeActivity.class);
            showPinCode.putExtra("com.ixlalor.mobile.android.sharebox.activity.EXTRA_CODE_TO_MATCH",
                    preferencesService.getPinCode());
            showPinCode.putExtra("com.ixlalor.mobile.android.sharebox.activity.EXTRA_TYPE",
                    EnterPinCodeActivity.InteractionType.CHECK.name());
            showPinCode.putExtra("com.ixlalor.mobile.android.sharebox.activity.EXTRA_MODAL", true);
            showPinCode.putExtra("com.ixlalor.mobile.android.sharebox.activity.EXTRA_MAX_TRY", 5);
            showPinCode.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(showPinCode);
        }
    }

    /**
     * @return Returns the advHttpRequester.
     */
    public AdvHttpRequester getAdvHttpRequester() {
        return advHttpRequester;
    }

    /**
     * @return Returns the advImageLoader.
     */
    public AdvImageLoader getAdvImageLoader() {
        return advImageLoader;
    }

    /**
     * @return Returns the advPopupManager.
     */
    public AdvPopupManager getAdvPopupManager() {
        return advPopupManager;
    }

    /**
     * @return Returns the configDependantService.
     */
    public ConfigDependantService getConfigDependantService() {
        return configDependantService;
    }

    /**
     * @return Returns the configuration.
     */
    public Configuration getConfiguration() {
        return configuration;
    }

    public GallerySyncStateHolder getGallerySyncStateHolder() {
        return mGallerySyncStateHolder;
    }

    public GoogleCastManager getGoogleCastManager() {
        return googleCastManager;
    }

    /**
     * @return Returns the instantDeleteManager.
     */
    public InstantDeleteManager getInstantDeleteManager() {
        return instantDeleteManager;
    }

    /**
     * @return Returns the instantUploadManager.
     */
    public InstantUploadManager getInstantUploadManager() {
        return instantUploadManager;
    }

    /**
     * @return Returns the jsonTransformer.
     */
    public JsonTransformer getJsonTransformer() {
        return jsonTransformer;
    }

    /**
     * @return Returns the modelBeanService.
     */
    public ModelBeanService getModelBeanService() {
        return modelBeanService;
    }

    /**
     * @return Returns the modelDatabaseService.
     */
    public ModelDatabaseService getModelDatabaseService() {
        return modelDatabaseService;
    }

    /**
     * @return Returns the oauthService.
     */
    public IOauthService getOauthService() {
        // Returns the instance created in initServices as an OauthService, exposed here only
        // through its interface.
        return oauthService;
    }

    /**
     * @return Returns the operationService.
     */
    public OperationService getOperationService() {
        return operationService;
    }

    /**
     * @return Returns the pathService.
     */
    public PathService getPathService() {
        return pathService;
    }

    /**
     * @return Returns the preferencesService.
     */
    public PreferencesService getPreferencesService() {
        return preferencesService;
    }

    public SearchMemoryCache getSearchMemoryCache() {
        return searchMemoryCache;
    }

    /**
     * @return Returns the syncManager.
     */
    public SyncManager getSyncManager() {
        return syncManager;
    }

    public TransferCenterAgregator getTransferCenterAgregator() {
        return mTransferCenterAgregator;
    }

    /**
     * Security counts as set up only when a config exists and its type is AUTO, or MANUAL with a
     * stored crypto key. For example, MANUAL without a key returns false, MANUAL with a key
     * returns true, and any other type returns false after logging its name.
     */
    public boolean isSecurityInitialized() {
        final Config config = preferencesService.getConfig();
        if (config == null) {
            ShareBoxLogger.d(this, "Security not initialized: no config.");
            return false;
        }

        final AccountSecurityType securityType = config.securityType;
        if (securityType == null) {
            ShareBoxLogger.d(this, "Security not initialized: security type not set.");
            return false;
        } else if (securityType == AccountSecurityType.MANUAL && !preferencesService.hasCryptoKey()) {
            ShareBoxLogger.d(this, "Security not initialized: manual security without crypto key");
            return false;
        } else if ((securityType == AccountSecurityType.AUTO || securityType == AccountSecurityType.MANUAL)) {
            return true;
        } else {
            ShareBoxLogger.d(this, "Security not initialized: security type not managed: " + securityType.name());
            return false;
        }
    }

    /**
     * @return Returns the servicesInitializing.
     */
    public boolean isServicesInitializing() {
        // Stays true until initServices has finished assigning every service.
        return servicesInitializing;
    }

    /**
     * Requires both an access token and initialized security; because of the short-circuit, the
     * config is not read when there is no token.
     */
    public boolean isUserAuthenticated() {
        return oauthService.getHasAccessToken() && isSecurityInitialized();
    }

    /**
     * Called from activity pauses; the timestamp it records is what notifyActivityResume measures
     * the inactivity gap from.
     */
    public void notifyActivityPause() {
        lastActivityTime = System.currentTimeMillis();
    }

    public void notifyActivityResume(final Activity activity) {
        final long currentTimeMillis = System.currentTimeMillis();
        ShareBoxLogger.d(this, "notifyActivityResume#lastActivityTime=" + lastActivityTime);
        // Check if the Application has move to foreground from background to Session Activity
        if (currentTimeMillis - lastActivityTime > INACTIVITY_THRESHOLD || lastActivityTime <= 0) {
            notifyApplicationEnterForeground(activity);
        }
    }

    /**
     * Stops background work tied to the session: cancels the gallery sync, stops the instant
     * upload service only when that preference is on, and stops casting.
     */
    public void notifyDisconnected() {
        mGallerySyncStateHolder.cancel();

        if (preferencesService.instantUpload()) {
            InstantUploadService.stop(this);
        }

        googleCastManager.stopGoogleCast();
    }

    @Override
    public void onCreate() {
        // super.onCreate must run first; AndroidThreeTen is initialized before the services are
        // built in case any of them uses java.time types.
        super.onCreate();
        // JSR-310 backport for Android
        AndroidThreeTen.init(this);

        // The set must exist before initServices and before any activity can register a callback;
        // otherwise registration and notification would hit a null set.
        applicationLifeCycleCallbacks = new HashSet<ApplicationLifeCycleCallback>();
        initServices();
    }

    /**
     * Callbacks should not register or unregister from inside onApplicationEnterForeground,
     * because changing a HashSet while iterating it with a for-each loop throws
     * ConcurrentModificationException.
     */
    public void registerApplicationLifeCycleCallback(final ApplicationLifeCycleCallback applicationLifeCycleCallback) {
        applicationLifeCycleCallbacks.add(applicationLifeCycleCallback);
    }

    public void unregisterApplicationLifeCycleCallback(
            final ApplicationLifeCycleCallback applicationLifeCycleCallback) {
        // Removing a callback that was never registered has no effect.
        applicationLifeCycleCallbacks.remove(applicationLifeCycleCallback);
    }

}
