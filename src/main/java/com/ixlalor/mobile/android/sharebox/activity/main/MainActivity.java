/*
 * Opening the activity first checks the login, then onboarding, then binds the tab views and the
 * side menu where the layout has them. It then picks a section. A fragment already in the
 * container after recreation is reattached as it is. Otherwise a notification intent may open a
 * section, and if it opens none the saved or default tab is built fresh. selectTab makes the phone
 * or tablet fragment and replaces the container with it, and showTab records it as
 * currentFragment, which then receives back presses and search queries. Linking a shared folder
 * runs asynchronously, and a result that arrives after state is saved waits in cloudTabPending
 * until onPostResume.
 */
package com.ixlalor.mobile.android.sharebox.activity.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;
import com.ixlalor.mobile.android.sharebox.activity.favorite.FavoritePhoneFragment;
import com.ixlalor.mobile.android.sharebox.activity.favorite.FavoriteTabletFragment;
import com.ixlalor.mobile.android.sharebox.activity.file.fragment.FileFragment;
import com.ixlalor.mobile.android.sharebox.activity.file.fragment.FilePhoneFragment;
import com.ixlalor.mobile.android.sharebox.activity.file.fragment.FileTabletFragment;
import com.ixlalor.mobile.android.sharebox.activity.gallery.fragment.GalleryPhoneFragment;
import com.ixlalor.mobile.android.sharebox.activity.gallery.fragment.GalleryTabletFragment;
import com.ixlalor.mobile.android.sharebox.activity.note.NotePhoneFragment;
import com.ixlalor.mobile.android.sharebox.activity.note.NoteTabletFragment;
import com.ixlalor.mobile.android.sharebox.activity.onboarding.OnboardingActivity;
import com.ixlalor.mobile.android.sharebox.activity.settings.SettingsActivity;
import com.ixlalor.mobile.android.sharebox.activity.settings.instantdelete.InstantDeleteSettingsActivity;
import com.ixlalor.mobile.android.sharebox.activity.share.fragment.SharePhoneFragment;
import com.ixlalor.mobile.android.sharebox.activity.share.fragment.ShareTabletFragment;
import com.ixlalor.mobile.android.sharebox.databinding.ActivityMainBinding;
import com.ixlalor.mobile.android.sharebox.databinding.ListitemMenudrawerBinding;
import com.ixlalor.mobile.android.sharebox.model.bean.LinkSharedFolderResult;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.ui.utils.DialogsKt;
import com.ixlalor.mobile.android.sharebox.ui.utils.PermissionsExtensionKt;
import com.ixlalor.mobile.android.sharebox.usecase.CheckUserAuthenticatedUseCase;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

import kotlin.Unit;

/**
 * Home screen after login: one tab per section (files, favorites, gallery, notes, shares), each a
 * {@link MainActivityFragment}, with the search of the action bar handed to the current section.
 * Notifications open it with the extras below.
 */
public class MainActivity extends BaseShareboxActivity implements MainActivityFragmentListener {
    /** Folder to open in the files section. */
    public static final String EXTRA_PARENT_ID = "EXTRA_PARENT_ID";
    /** Set by the instant upload notification when reading the storage was refused. */
    public static final String EXTRA_SHOULD_REQUIRE_STORAGE_PERMISSION = "EXTRA_SHOULD_REQUIRE_STORAGE_PERMISSION";
    /** A shared folder invitation: its share id, folder name, optional key and notification. */
    public static final String EXTRA_LINK_SHARE_ID = "EXTRA_LINK_SHARE_ID";
    public static final String EXTRA_LINK_SHARE_FOLDER_NAME = "EXTRA_LINK_SHARE_FOLDER_NAME";
    public static final String EXTRA_LINK_SHARE_KEY = "EXTRA_LINK_SHARE_KEY";
    /** True when the user chose "link to my account" on the notification itself. */
    public static final String EXTRA_LINK_SHARE_AUTO_LINK = "EXTRA_LINK_SHARE_AUTO_LINK";
    /**
     * The notification to cancel. When this extra is missing, the share id's hashCode is used as
     * the id.
     */
    public static final String EXTRA_LINK_SHARE_NOTIF_ID = "EXTRA_LINK_SHARE_NOTIF_ID";

    /**
     * Saved as Tab.name() and read back with Tab.valueOf.
     */
    private static final String STATE_TAB = "STATE_TAB";

    /**
     * The order of these constants is also the order of the side menu rows, because bindMenu
     * indexes Tab.values() by row position.
     */
    private enum Tab {
        CLOUD(R.string.ROOT_FOLDER_NAME, FilePhoneFragment.class, FileTabletFragment.class),
        FAVORITE(R.string.MY_DOCUMENTS_FAVORITES, FavoritePhoneFragment.class, FavoriteTabletFragment.class),
        GALLERY(R.string.GALLERY_ROOT, GalleryPhoneFragment.class, GalleryTabletFragment.class),
        NOTE(R.string.NOTE_ROOT, NotePhoneFragment.class, NoteTabletFragment.class),
        SHARE(R.string.ROOT_SHARE_NAME, SharePhoneFragment.class, ShareTabletFragment.class);

        /**
         * String resource used both as the action bar title and as the menu row label.
         */
        final int title;
        final Class<? extends MainActivityFragment> phoneFragment;
        final Class<? extends MainActivityFragment> tabletFragment;

        Tab(int title, Class<? extends MainActivityFragment> phoneFragment,
                Class<? extends MainActivityFragment> tabletFragment) {
            this.title = title;
            this.phoneFragment = phoneFragment;
            this.tabletFragment = tabletFragment;
        }
    }

    private ActivityMainBinding binding;
    /**
     * Written only by showTab, together with currentFragment.
     */
    private Tab currentTab;
    private MainActivityFragment currentFragment;
    /**
     * The search item that is already wired. A new menu instance brings a new item, which
     * onPrepareOptionsMenu then wires.
     */
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * The last submitted or set query, put back into the field when the menu is rebuilt. It is
     * cleared when the search opens.
     */
    private String searchQuery;
    /**
     * Set when a shared folder was linked after the state was saved. onPostResume then opens the
     * files section.
     */
    private boolean cloudTabPending;

    /**
     * Registered as a field initializer because AndroidX requires launchers to be registered
     * before the activity is started. A grant needs no further action here.
     */
    private final ActivityResultLauncher<String> storagePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (!isGranted) {
                    PermissionsExtensionKt.handleReadPermissionDenied(this);
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Without a logged-in user nothing is loaded: onResume sends the user to the login screen.
        if (!new CheckUserAuthenticatedUseCase(getShareBoxApplication()).invoke()) {
            return;
        }
        // Onboarding comes once, right after the first login; it comes back here when it ends.
        if (!getShareBoxApplication().preferencesService.hasFinishedOnboarding()) {
            startActivity(new Intent(this, OnboardingActivity.class));
            finish();
            return;
        }

        // Tab views, the menu list and the free up space row may each be absent in a layout, so
        // the binders skip null views.
        bindTabs();
        bindMenu();

        Tab tab = Tab.CLOUD;
        // A saved tab takes the place of the default CLOUD section.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_TAB)) {
            tab = Tab.valueOf(savedInstanceState.getString(STATE_TAB));
        }
        final Fragment existing = getSupportFragmentManager().findFragmentById(R.id.fragments);
        // After recreation the container already holds the restored fragment. showTab reattaches
        // it, which keeps its state and sets this activity as its listener again, without running
        // a new transaction.
        if (existing instanceof MainActivityFragment) {
            showTab(tab, (MainActivityFragment) existing);
        } else if (!handleIntent(getIntent())) {
            selectTab(tab, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (cloudTabPending) {
            // Cleared first so the switch happens once. Committing after onSaveInstanceState
            // throws IllegalStateException, which is why the switch waits for this point.
            cloudTabPending = false;
            selectTab(Tab.CLOUD, null);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentTab != null) {
            outState.putString(STATE_TAB, currentTab.name());
        }
    }

    /**
     * Opens what a notification asks for.
     *
     * @return true when a section was opened for it
     */
    private boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        if (intent.getBooleanExtra(EXTRA_SHOULD_REQUIRE_STORAGE_PERMISSION, false)) {
            // The extra is removed so the permission request is not repeated if the same intent is
            // handled again.
            intent.removeExtra(EXTRA_SHOULD_REQUIRE_STORAGE_PERMISSION);
            PermissionsExtensionKt.requestReadExtStoragePermission(this, storagePermissionLauncher);
        }
        if (intent.hasExtra(EXTRA_LINK_SHARE_ID)) {
            final String shareId = intent.getStringExtra(EXTRA_LINK_SHARE_ID);
            final String folderName = intent.getStringExtra(EXTRA_LINK_SHARE_FOLDER_NAME);
            final String shareKey = intent.getStringExtra(EXTRA_LINK_SHARE_KEY);
            final boolean autoLink = intent.getBooleanExtra(EXTRA_LINK_SHARE_AUTO_LINK, false);
            final NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The invitation notification is dismissed whether the user links the folder or not.
            notificationManager.cancel(intent.getIntExtra(EXTRA_LINK_SHARE_NOTIF_ID, shareId.hashCode()));
            // Removed so a second pass over this intent does not offer the same invitation again.
            intent.removeExtra(EXTRA_LINK_SHARE_ID);
            if (autoLink) {
                // The notification action already meant yes, so the folder is linked without
                // asking.
                linkSharedFolder(shareId, shareKey);
            } else {
                // Linking happens only if the user confirms. The share key travels unchanged to
                // the operation.
                DialogsKt.showAskDialog(this, R.string.LINK_TO_MY_ACCOUNT,
                        getString(R.string.SHARED_FOLDER) + " : " + folderName, data -> {
                            linkSharedFolder(shareId, shareKey);
                            return Unit.INSTANCE;
                        }, null, null);
            }
        }
        if (intent.hasExtra(EXTRA_PARENT_ID)) {
            final Bundle args = new Bundle();
            // The id is handed to the files section as its FileFragment.EXTRA_PARENT_ID argument.
            args.putInt(FileFragment.EXTRA_PARENT_ID, intent.getIntExtra(EXTRA_PARENT_ID, -1));
            intent.removeExtra(EXTRA_PARENT_ID);
            // Returns true so that onCreate does not open a second section.
            selectTab(Tab.CLOUD, args);
            return true;
        }
        return false;
    }

    private void linkSharedFolder(String shareId, String shareKey) {
        PopupUtils.showToast(this, R.string.LOADING);
        // The operation is asynchronous, and only its callbacks below touch the UI.
        getShareBoxApplication().getOperationService().linkSharedFolder(shareId, shareKey,
                new BaseOperationResultListener<LinkSharedFolderResult>() {
                    @Override
                    public void operationFinished(Operation operation, LinkSharedFolderResult result) {
                        super.operationFinished(operation, result);
                        // The linked folder shows up under the root of the files section.
                        if (!getSupportFragmentManager().isStateSaved()) {
                            selectTab(Tab.CLOUD, null);
                        } else {
                            // Done when the screen comes back (onPostResume).
                            cloudTabPending = true;
                        }
                    }

                    @Override
                    public void operationFailed(Operation operation, OperationException e) {
                        super.operationFailed(operation, e);
                        // On failure the user sees a generic error and stays in the current
                        // section.
                        PopupUtils.showToast(MainActivity.this, R.string.ERROR_DEFAULT);
                    }
                });
    }

    private void bindTabs() {
        bindTab(binding.tabCloud, Tab.CLOUD);
        bindTab(binding.tabFavorite, Tab.FAVORITE);
        bindTab(binding.tabGallery, Tab.GALLERY);
        bindTab(binding.tabNote, Tab.NOTE);
        bindTab(binding.tabShare, Tab.SHARE);
        // The clean storage tab exists only in some layouts.
        if (binding.tabCleanStorage != null) {
            binding.tabCleanStorage.setOnClickListener(v -> openFreeUpSpace());
        }
    }

    private void bindTab(View tabView, Tab tab) {
        if (tabView != null) {
            tabView.setOnClickListener(v -> selectTab(tab, null));
        }
    }

    /**
     * The side menu, where the layout has one: the sections, then the settings, with the free up
     * space row below them.
     */
    private void bindMenu() {
        final ListView listMenu = binding.listMenu;
        if (listMenu != null) {
            // Five sections plus one settings row gives 6 rows. Rows 0 to 4 are the tabs and row 5
            // opens settings.
            final int entries = Tab.values().length + 1;
            listMenu.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return entries;
                }

                @Override
                public Object getItem(int position) {
                    // The item is just its row position, so the click handler works from the
                    // position.
                    return position;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final ListitemMenudrawerBinding row = convertView == null
                            ? ListitemMenudrawerBinding.inflate(getLayoutInflater(), parent, false)
                            : ListitemMenudrawerBinding.bind(convertView);
                    // Rows inside the tab range use the section titles with a folder icon. The
                    // last row is settings with the app logo.
                    if (position < Tab.values().length) {
                        row.textViewName.setText(Tab.values()[position].title);
                        row.imageViewIcon.setImageResource(R.drawable.ic_type_folder);
                    } else {
                        row.textViewName.setText(R.string.SETTINGS);
                        row.imageViewIcon.setImageResource(R.drawable.ic_app_logo);
                    }
                    return row.getRoot();
                }
            });
            listMenu.setOnItemClickListener((parent, view, position, id) -> {
                if (position < Tab.values().length) {
                    selectTab(Tab.values()[position], null);
                } else {
                    startActivity(SettingsActivity.newIntent(this, false));
                }
                // The drawer is closed after any row choice.
                collapseMenuDrawer();
            });
        }
        if (binding.viewFreeUpSpace != null) {
            binding.viewFreeUpSpace.textViewName.setText(R.string.free_up_space);
            binding.viewFreeUpSpace.imageViewIcon.setImageResource(R.drawable.ic_sos_clean);
            binding.viewFreeUpSpace.getRoot().setOnClickListener(v -> {
                collapseMenuDrawer();
                openFreeUpSpace();
            });
        }
        // The home button is shown only in drawer layouts, where onOptionsItemSelected uses it to
        // toggle the drawer.
        if (binding.getRoot() instanceof DrawerLayout) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void openFreeUpSpace() {
        startActivity(new Intent(this, InstantDeleteSettingsActivity.class));
    }

    /**
     * Shows the section in a new fragment built with the given arguments.
     */
    private void selectTab(Tab tab, Bundle args) {
        // Search is collapsed first, so an open search field does not carry over to the new
        // section.
        collapseSearch();
        final Class<? extends MainActivityFragment> fragmentClass =
                UIUtils.isPhoneDevice(this) ? tab.phoneFragment : tab.tabletFragment;
        // Built through the FragmentFactory, the same path the fragment manager uses when it
        // recreates the fragment.
        final MainActivityFragment fragment = (MainActivityFragment) getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), fragmentClass.getName());
        if (args != null) {
            fragment.setArguments(args);
        }
        // The tag is the tab's name. commit is asynchronous, so showTab runs before the fragment
        // has been added.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragments, fragment, tab.name()).commit();
        showTab(tab, fragment);
    }

    private void showTab(Tab tab, MainActivityFragment fragment) {
        currentTab = tab;
        currentFragment = fragment;
        // The listener is set on every show, including for reattached fragments.
        fragment.setListener(this);
        setTitle(tab.title);
        selectTabView(binding.tabCloud, tab == Tab.CLOUD);
        selectTabView(binding.tabFavorite, tab == Tab.FAVORITE);
        selectTabView(binding.tabGallery, tab == Tab.GALLERY);
        selectTabView(binding.tabNote, tab == Tab.NOTE);
        selectTabView(binding.tabShare, tab == Tab.SHARE);
        // Rebuilds the menu so that onPrepareOptionsMenu wires the search item of the new section.
        invalidateOptionsMenu();
    }

    private void selectTabView(View tabView, boolean selected) {
        if (tabView != null) {
            tabView.setSelected(selected);
        }
    }

    @Override
    public void onBackPressed() {
        // The section handles back first, for example to go up a folder. Only when it returns
        // false does the activity's default back run.
        if (currentFragment != null && currentFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The sections' menus hold the search item; it opens a search field in the action bar, and a
     * submitted query goes to the current section.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final boolean result = super.onPrepareOptionsMenu(menu);
        final MenuItem item = menu.findItem(R.id.menu_search);
        // Wires the item only once per menu instance. Repeat prepare passes with the same item are
        // skipped.
        if (item != null && item != searchMenuItem) {
            searchMenuItem = item;
            searchView = (SearchView) item.getActionView();
            // Restores the last query into the field without submitting it.
            searchView.setQuery(searchQuery, false);
            // With COLLAPSE_ACTION_VIEW, the search field opens inside the action bar and closes
            // back to an icon.
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    // Opening the search starts with an empty stored query and tells the section.
                    searchQuery = null;
                    if (currentFragment != null) {
                        currentFragment.onSearchOpen();
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    // Returning true lets the field collapse. Nothing is sent to the section on
                    // collapse.
                    return true;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Focus is cleared on submit, and the query is stored and passed to the
                    // section.
                    searchView.clearFocus();
                    searchQuery = query;
                    if (currentFragment != null) {
                        currentFragment.onSearchStart(query);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returns false, so typing leaves the SearchView's default behaviour in place
                    // and starts no search.
                    return false;
                }
            });
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // In drawer layouts the home button opens the drawer, or closes it when it is already
        // open.
        if (item.getItemId() == android.R.id.home && binding.getRoot() instanceof DrawerLayout) {
            final DrawerLayout drawerLayout = (DrawerLayout) binding.getRoot();
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void collapseMenuDrawer() {
        // In layouts without a drawer this does nothing.
        if (binding.getRoot() instanceof DrawerLayout) {
            ((DrawerLayout) binding.getRoot()).closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void collapseSearch() {
        // Collapsing an expanded search item also runs the collapse listener above.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
    }

    @Override
    public int getDarkCloudColor() {
        return ContextCompat.getColor(this, R.color.cloud_darker);
    }

    @Override
    public void setSearchQuery(String query) {
        // Sections can set the query shown in the field. If the search view is not created yet,
        // the value is kept for onPrepareOptionsMenu.
        searchQuery = query;
        if (searchView != null) {
            searchView.setQuery(query, false);
        }
    }
}
