/*
 * Shows the properties of one item or album as collapsible categories of name/value rows. onCreate
 * reads the item id, item and PropertiesType from the intent extras, lets a saved bundle override
 * them, binds views and calls getAndFillItemProperties. That method either reuses categories
 * already held or asks the OperationService for them, then builds the rows in fillItemProperties.
 * Each property is formatted by its type, and its label comes from a string resource looked up by
 * a prefixed name through a static cache. Fetched categories and collapsed categories are kept
 * across recreation in the instance-state bundle, and the pending request is cancelled on destroy
 * or before a new one starts.
 */
package com.ixlalor.mobile.android.sharebox.activity.file;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseSherlockActivity;
import com.ixlalor.mobile.android.sharebox.activity.file.version.VersionsActivity;
import com.ixlalor.mobile.android.sharebox.http.ErrorCodeUtils;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.ModelDatabaseService;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemPropertiesCategory;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemProperty;
import com.ixlalor.mobile.android.sharebox.model.json.ISO8601Utils;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.ui.ExpandableView;
import com.ixlalor.mobile.android.sharebox.utils.FormatUtils;
import com.ixlalor.mobile.android.sharebox.utils.LocationUtils;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FilePropertiesActivity extends BaseSherlockActivity {

    /**
     * Chooses which kind of properties getProperties requests; it is saved by its name and read
     * back with valueOf, so renaming a constant breaks restoring bundles saved under the old name.
     */
    public enum PropertiesType {
        ITEM, ALBUM
    }

    // Extras
    public static final String EXTRA_ITEM_ID = "EXTRA_ITEM_ID";
    /**
     * When this extra is absent, injectExtras loads the item from the database by EXTRA_ITEM_ID
     * instead.
     */
    public static final String EXTRA_ITEM = "EXTRA_ITEM";
    public static final String EXTRA_PROPERTIES_TYPE = "EXTRA_PROPERTIES_TYPE";

    // String resources
    private static final String DOMAIN = "com.ixlalor.sosphotos";
    /**
     * Labels are string resource names built from these prefixes, e.g. a category named EXIF is
     * looked up as PROPERTIES_CATEGORY_EXIF.
     */
    private static final String PROPERTIES_CATEGORY_PREFIX = "PROPERTIES_CATEGORY_";
    private static final String PROPERTIES_PROPERTY_PREFIX = "PROPERTIES_PROPERTY_";

    // Bundle
    private static final String BUNDLE_ITEM_ID = "BUNDLE_ITEM_ID";
    /**
     * Keys shared by onSaveInstanceState and restoreSavedInstanceState; both must use the same key
     * and value type for each field.
     */
    private static final String BUNDLE_ITEM = "BUNDLE_ITEM";
    private static final String BUNDLE_PROPERTIES_TYPE = "BUNDLE_PROPERTIES_TYPE";
    private static final String BUNDLE_ITEM_PROPERTIES_CATEGORIES = "BUNDLE_ITEM_PROPERTIES_CATEGORIES";
    /**
     * Key under which mClosedItemPropertiesCategories, the collapsed categories, is saved and
     * restored.
     */
    private static final String BUNDLE_OPENED_ITEM_PROPERTIES_CATEGORIES = "BUNDLE_OPENED_ITEM_PROPERTIES_CATEGORIES";

    // Result code (extras)
    public static final int RESULT_ITEM_DELETED = 4;

    // Request code
    private static final int REQUEST_CODE_VERSIONS = 15;

    // Standard extras.
    private int mItemId;
    /**
     * fillItemProperties uses this to produce the readable MIME type for a property named "type".
     */
    private Item mItem;
    private PropertiesType mPropertiesType;
    private ModelDatabaseService databaseService;
    /**
     * Null until fetched or restored; once it holds categories, getAndFillItemProperties skips the
     * request.
     */
    private ItemPropertiesCategory[] mItemPropertiesCategories;
    /**
     * Categories the user has collapsed; fillItemProperties collapses any category found here when
     * rebuilding, so the collapsed state survives recreation.
     */
    private ArrayList<ItemPropertiesCategory> mClosedItemPropertiesCategories;

    // Views
    private ScrollView mScrollView;
    private ProgressBar mProgressBar;
    private LinearLayout mLinearLayoutCategories;
    private TextView mTextViewError;

    // Services
    private OperationService mOperationService;

    // Operations.
    private Operation mGetItemPropertiesOperation;

    // String id cache and number formatting
    private static HashMap<String, Integer> mStringIdCache = new HashMap<String, Integer>();
    /**
     * Formats NUMBER properties with the default locale's grouping and decimal marks, e.g. 1234.5
     * becomes "1,234.5" in an English locale.
     */
    private NumberFormat mNumberFormat;

    /*********************************************************************/
    /*** Methods ***/

    private void addClassicPropertyView(ViewGroup linearLayout, String propertyName, String propertyValue) {
        // Null or empty values add no row, so a category view may show fewer rows than it has
        // properties, or none.
        if (propertyValue == null || "".equals(propertyValue)) {
            return;
        }
        // Add name/value
        View view = getLayoutInflater().inflate(R.layout.view_file_properties_item, linearLayout, false);
        TextView textViewPropertyName = view.findViewById(R.id.textViewPropertyName);
        TextView textViewPropertyValue = view.findViewById(R.id.textViewPropertyValue);
        textViewPropertyName.setText(propertyName);
        textViewPropertyValue.setText(propertyValue + "");
        linearLayout.addView(view);
    }

    private void addCoordsPropertyView(ViewGroup linearLayout, String propertyName, final String propertyValue) {
        // Add name/value
        View v = getLayoutInflater().inflate(R.layout.view_file_properties_item_coords, linearLayout, false);
        TextView textViewPropertyName = v.findViewById(R.id.textViewPropertyName);
        TextView textViewPropertyValue = v.findViewById(R.id.textViewPropertyValue);

        Button buttonProperty = v.findViewById(R.id.buttonProperty);
        Drawable icon = getResources().getDrawable(R.drawable.ic_gmap_location);
        // Tints a mutated copy of the icon so the colour change does not spread to other users of
        // the same drawable resource.
        Drawable iconTinted = DrawableCompat.wrap(icon).mutate();
        DrawableCompat.setTint(iconTinted, getResources().getColor(R.color.cloud));
        buttonProperty.setBackground(iconTinted);
        textViewPropertyName.setText(propertyName);
        // The row shows a city resolved from the raw coordinates, while the button below works
        // from the raw value.
        final String location = LocationUtils.getCity(this, propertyValue);
        textViewPropertyValue.setText(location);
        buttonProperty.setOnClickListener(view -> {
            // Expects the value as "latitude,longitude"; e.g. "48.85,2.35" yields
            // "geo:48.85,2.35?q=48.85,2.35", offered to apps handling the geo scheme through a
            // chooser titled with the resolved city.
            String[] coords = propertyValue.split(",");
            String url = "geo:" + coords[0] + "," + coords[1] + "?q=" + coords[0] + "," + coords[1];
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(Intent.createChooser(intent, location));
        });
        linearLayout.addView(v);
    }

    private void bindServices() {
        // Must run before getProperties or onDestroy, since both use mOperationService.
        mOperationService = getShareBoxApplication().getOperationService();
    }

    private void bindViews() {
        // The ids come from activity_file_properties, so binding must follow setContentView.
        mScrollView = (ScrollView) findView(R.id.scrollView);
        mProgressBar = (ProgressBar) findView(R.id.progressBar);
        mLinearLayoutCategories = (LinearLayout) findView(R.id.linearLayoutCategories);
        mTextViewError = (TextView) findView(R.id.textViewError);
    }

    private void fillItemProperties(final ItemPropertiesCategory[] itemPropertiesCategories) {

        // A missing or empty result shows the error text instead of any category.
        if (itemPropertiesCategories == null || itemPropertiesCategories.length <= 0) {
            mTextViewError.setVisibility(View.VISIBLE);
            return;
        }

        LayoutInflater layoutInflater = getLayoutInflater();
        // Add category
        for (final ItemPropertiesCategory category : itemPropertiesCategories) {
            List<ItemProperty> properties = category.properties;
            // Categories without properties get no view, so they can never be collapsed or tracked
            // in the closed list.
            if (properties == null || properties.isEmpty()) {
                continue;
            }
            ShareBoxLogger.d(FilePropertiesActivity.this, "category => " + category);
            // Each category becomes its own ExpandableView, appended to mLinearLayoutCategories in
            // result order once its rows are filled.
            final ExpandableView view = (ExpandableView) layoutInflater.inflate(R.layout.view_properties_category,
                    mLinearLayoutCategories, false);

            view.setHandleTitle(FilePropertiesActivity.getString(this, PROPERTIES_CATEGORY_PREFIX + category.name));
            view.setOnToggleListener(new ExpandableView.OnToggleListener() {

                @Override
                public void onToggle(boolean isExpanded) {
                    // Expanding scrolls the view's top into sight and drops the category from the
                    // closed list; collapsing adds it, and that list is what onSaveInstanceState
                    // stores.
                    if (isExpanded) {
                        mScrollView.smoothScrollTo(0, view.getTop());
                        mClosedItemPropertiesCategories.remove(category);
                    } else {
                        mClosedItemPropertiesCategories.add(category);
                    }
                }
            });

            // Categories closed before recreation are switched through the view's own setExpanded
            // and toggleNoAnimation calls so the rebuilt layout matches without animating; the
            // match uses the list's contains, so it depends on the category's equals.
            if (mClosedItemPropertiesCategories.contains(category)) {
                view.setExpanded(false);
                view.toggleNoAnimation();
            }

            LinearLayout linearLayoutCategory = view.findViewById(R.id.linearLayoutContent);
            for (ItemProperty property : category.properties) {
                try {
                    // Dispatch is on the type string ignoring case; any other type falls through
                    // to showing the raw value.
                    if ("BOOLEAN".equalsIgnoreCase(property.type)) {
                        // parseBoolean gives true only for "true" in any case, so every other
                        // value, null included, shows NO.
                        boolean booleanValue = Boolean.parseBoolean(property.value);

                        addClassicPropertyView(linearLayoutCategory, FilePropertiesActivity.getString(this,
                                getPropertyResourceName(property)), booleanValue ? getString(R.string.YES) : getString(R.string.NO));
                    } else if ("DATE".equalsIgnoreCase(property.type)) {
                        // The value is parsed as ISO 8601 and formatted for display; a value that
                        // cannot be parsed ends in the catch below.
                        addClassicPropertyView(linearLayoutCategory, FilePropertiesActivity.getString(this,
                                getPropertyResourceName(property)), FormatUtils.formatDate(this, ISO8601Utils.parse(property.value)));
                    } else if ("GPSCOORDINATES".equalsIgnoreCase(property.type)) {
                        addCoordsPropertyView(linearLayoutCategory, FilePropertiesActivity.getString(this,
                                getPropertyResourceName(property)), property.value);
                    } else if ("SIZE".equalsIgnoreCase(property.type)) {
                        // E.g. "2048" is passed as 2048 to FormatUtils.formatLength; a non-numeric
                        // value throws and the catch shows it unformatted.
                        long sizeValue = Long.parseLong(property.value);
                        addClassicPropertyView(linearLayoutCategory, FilePropertiesActivity.getString(this,
                                getPropertyResourceName(property)), FormatUtils.formatLength(this, sizeValue));
                    } else if ("NUMBER".equalsIgnoreCase(property.type)) {
                        Double doubleValue = Double.valueOf(property.value);
                        addClassicPropertyView(linearLayoutCategory, FilePropertiesActivity.getString(this,
                                getPropertyResourceName(property)), mNumberFormat.format(doubleValue));

                    } else {
                        // The "type" value is replaced with a readable MIME type derived from
                        // mItem; this changes the property object held in
                        // mItemPropertiesCategories, so the saved state keeps the replaced text.
                        if ("type".equals(property.name)) {
                            property.value = ItemUtils.getMimeTypeReadable(this,mItem);
                        }
                        addClassicPropertyView(linearLayoutCategory, FilePropertiesActivity.getString(this,
                                getPropertyResourceName(property)), property.value);
                    }
                } catch (Exception e) {
                    // A formatting error in one property is logged and its row falls back to the
                    // raw value, so one malformed value does not stop the remaining properties.
                    ShareBoxLogger.w(this, "error while loading properties", e);
                    addClassicPropertyView(linearLayoutCategory, FilePropertiesActivity.getString(this,
                            getPropertyResourceName(property)), property.value);
                }
            }
            mLinearLayoutCategories.addView(view);
        }

    }

    /**
     * Only one properties request runs at a time: the previous operation is cancelled before a new
     * one starts, and the returned handle is kept so onDestroy can cancel it too. The inner
     * listener runs the base handling, then forwards each callback to the caller's listener,
     * turning the detailed failure into a plain operationFailed.
     */
    private void getProperties(int itemId, PropertiesType propertiesType,
            final BaseOperationResultListener<ItemPropertiesCategory[]> operationResultListener) {
        // Stop last operation.
        mOperationService.cancelOperation(mGetItemPropertiesOperation);

        // Get properties.
        mGetItemPropertiesOperation = mOperationService.getProperties(itemId, propertiesType,
                // Callback.
                new BaseOperationResultListener<ItemPropertiesCategory[]>() {

                    @Override
                    public void operationFailedDetailed(Operation operation, OperationException e,
                            ErrorCodeUtils.ErrorCode errorCode) {
                        super.operationFailedDetailed(operation, e, errorCode);
                        operationResultListener.operationFailed(operation, e);
                    }

                    @Override
                    public void operationTerminated(Operation operation) {
                        super.operationTerminated(operation);
                        operationResultListener.operationTerminated(operation);
                    }

                    @Override
                    public void operationFinished(Operation operation, ItemPropertiesCategory[] result) {
                        super.operationFinished(operation, result);
                        operationResultListener.operationFinished(operation, result);
                    }
                });
    }

    private String getPropertyResourceName(ItemProperty property) {
        // E.g. a property named "dateTaken" maps to PROPERTIES_PROPERTY_DATETAKEN; Locale.ROOT
        // keeps the upper-casing identical in every locale, such as Turkish, where "i" would
        // otherwise become a dotted capital.
        return PROPERTIES_PROPERTY_PREFIX + property.name.toUpperCase(Locale.ROOT);
    }

    /**
     * Gets the application string for the specified name. If the name is not found, the name itself is
     * returned.
     * 
     * @param name
     *            Name of the string.
     * @return The string value.
     */
    public static String getString(Context context, String name) {
        // Get resources
        final Resources resources = context.getResources();

        // Try to get from cache.
        Integer id = mStringIdCache.get(name);

        // Resources are resolved in the package named by DOMAIN. The cache is static, so ids found
        // once are reused by every instance, while names without a resource are never cached and
        // are looked up again on each call.
        if (id == null) {
            // Get id.
            id = resources.getIdentifier(name, "string", DOMAIN);

            // Not found?
            if (id.intValue() == 0) {
                // A missing resource shows the raw key, e.g. PROPERTIES_PROPERTY_FOO, instead of
                // failing.
                return name;
            }

            // Else, cache it.
            mStringIdCache.put(name, id);
        }

        // Return string.
        return resources.getString(id.intValue());
    }

    private void initializeActionBar() {
        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.FILE_PROPERTIES);
    }

    private void injectExtras() {
        // Get extras.
        final Bundle extras = getIntent().getExtras();

        // Sanity checks.
        if (extras == null) {
            // Without extras the fields keep their defaults, and only a saved bundle can supply
            // them.
            return;
        }

        // Item id.
        mItemId = extras.getInt(EXTRA_ITEM_ID);

        // Item data.
        if (!extras.containsKey(EXTRA_ITEM)) {
            // Needs databaseService, which onCreate assigns before calling this; the item id extra
            // reads as 0 when absent.
            mItem = databaseService.getItemById(mItemId);
        } else {
            mItem = extras.getParcelable(EXTRA_ITEM);
        }

        // Properties type.
        mPropertiesType = (PropertiesType) extras.getSerializable(EXTRA_PROPERTIES_TYPE);
    }

    private void restoreSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        mItemId = savedInstanceState.getInt(BUNDLE_ITEM_ID);
        mItem = savedInstanceState.getParcelable(BUNDLE_ITEM);
        // valueOf throws if the stored name is missing or not a constant of PropertiesType.
        mPropertiesType = PropertiesType.valueOf(savedInstanceState.getString(BUNDLE_PROPERTIES_TYPE));
        // getParcelableArray returns a Parcelable[], which cannot be cast to
        // ItemPropertiesCategory[]; copying into a typed array gives the type the field needs.
        Parcelable[] parcelables = savedInstanceState.getParcelableArray(BUNDLE_ITEM_PROPERTIES_CATEGORIES);
        mItemPropertiesCategories = parcelables == null ? null
                : Arrays.copyOf(parcelables, parcelables.length, ItemPropertiesCategory[].class);
        if (mClosedItemPropertiesCategories == null) {
            mClosedItemPropertiesCategories = new ArrayList<ItemPropertiesCategory>();
        }
        // The closed list is replaced by the one saved under
        // BUNDLE_OPENED_ITEM_PROPERTIES_CATEGORIES.
        mClosedItemPropertiesCategories = savedInstanceState.getParcelableArrayList(BUNDLE_OPENED_ITEM_PROPERTIES_CATEGORIES);
    }

    /**
     * Reuses the given categories when there are any; otherwise it fetches them behind a progress
     * bar that is hidden on termination, and a failure shows the error text.
     */
    protected void getAndFillItemProperties(int itemId, PropertiesType propertiesType,
            ItemPropertiesCategory[] itemPropertiesCategories) {
        // Get properties if not already retrieved.
        if (itemPropertiesCategories == null || itemPropertiesCategories.length <= 0) {
            // Show progress bar.
            mProgressBar.setVisibility(ProgressBar.VISIBLE);

            // Get properties.
            getProperties(itemId, propertiesType, new BaseOperationResultListener<ItemPropertiesCategory[]>() {
                @Override
                public void operationFailed(Operation operation, OperationException exception) {
                    super.operationFailed(operation, exception);
                    mTextViewError.setVisibility(View.VISIBLE);
                }

                @Override
                public void operationTerminated(Operation operation) {
                    super.operationTerminated(operation);
                    mProgressBar.setVisibility(ProgressBar.GONE);
                }

                @Override
                public void operationFinished(Operation operation, ItemPropertiesCategory[] result) {
                    // Stored before filling so onSaveInstanceState and later calls of
                    // getAndFillItemProperties reuse it instead of fetching again.
                    mItemPropertiesCategories = result;
                    fillItemProperties(mItemPropertiesCategories);
                }
            });
        } else {
            mProgressBar.setVisibility(ProgressBar.GONE);
            fillItemProperties(itemPropertiesCategories);
        }

    }

    /*********************************************************************/
    /*** Inherited ***/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result from the versions screen refills the properties, reusing the categories
        // already held when there are any.
        if (requestCode == REQUEST_CODE_VERSIONS) {
            // Result code 2: the version (and so the item) has been deleted
            if (resultCode == VersionsActivity.RESULT_ITEM_DELETED) {
                // item has been deleted, the item is no longer available and
                // the whole properties view should be closed
                // The parent should be informed about modifications.
                final Intent iResult = new Intent();
                // The parent receives the deleted item's id together with RESULT_ITEM_DELETED.
                iResult.putExtra(EXTRA_ITEM_ID, mItemId);

                // Notify parent.
                setResult(RESULT_ITEM_DELETED, iResult);

                // Close navigator.
                finish();
            } else {
                getAndFillItemProperties(mItemId, mPropertiesType, mItemPropertiesCategories);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before restoreSavedInstanceState, which replaces it when a bundle exists, and
        // before any category is built, since fillItemProperties reads it.
        this.mClosedItemPropertiesCategories = new ArrayList<ItemPropertiesCategory>();
        this.mNumberFormat = NumberFormat.getNumberInstance();
        // Assigned before injectExtras, which may need it to load the item by id.
        databaseService = getShareBoxApplication().getModelDatabaseService();
        bindServices();
        injectExtras();

        // Runs after injectExtras so values saved at recreation win over the original intent
        // extras.
        restoreSavedInstanceState(savedInstanceState);

        // On devices other than phones the window is resized to a popup size before the layout is
        // set.
        if (!UIUtils.isPhoneDevice(this)) {
            UIUtils.resizePopupWindow(getWindow(), getApplicationContext());
        }

        setContentView(R.layout.activity_file_properties);
        // Views are bound after setContentView and before getAndFillItemProperties, which touches
        // the progress bar, error text and category container.
        bindViews();

        initializeActionBar();

        // Get and display info
        getAndFillItemProperties(mItemId, mPropertiesType, mItemPropertiesCategories);
    }

    @Override
    protected void onDestroy() {
        // The pending properties request, if any, is cancelled after the base cleanup.
        super.onDestroy();

        // Stop last operation.
        mOperationService.cancelOperation(mGetItemPropertiesOperation);
    }

    void onMenuHome() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Let super processed it.
        if (super.onOptionsItemSelected(item)) {
            // The base class gets the first chance at every menu item.
            return true;
        }

        // Select item.
        final int itemId = item.getItemId();

        switch (itemId) {
        // Home is the up arrow enabled in initializeActionBar and closes the screen.
        case android.R.id.home:
            onMenuHome();
            return true;
        default:
            return false;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The application is told when this activity leaves the foreground, and onResume tells it
        // when it returns.
        getShareBoxApplication().notifyActivityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getShareBoxApplication().notifyActivityResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Activity
        savedInstanceState.putInt(BUNDLE_ITEM_ID, mItemId);
        savedInstanceState.putParcelable(BUNDLE_ITEM, mItem);
        // Stored by name to match the valueOf in restoreSavedInstanceState.
        savedInstanceState.putString(BUNDLE_PROPERTIES_TYPE, mPropertiesType.name());
        savedInstanceState.putParcelableArray(BUNDLE_ITEM_PROPERTIES_CATEGORIES, mItemPropertiesCategories);
        // Saved so collapsed categories stay collapsed after recreation.
        savedInstanceState.putParcelableArrayList(BUNDLE_OPENED_ITEM_PROPERTIES_CATEGORIES,
                mClosedItemPropertiesCategories);
    }

}
