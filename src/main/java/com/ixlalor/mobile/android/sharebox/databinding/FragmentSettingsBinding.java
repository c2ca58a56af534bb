/*
 * Gives typed access to the views of the settings screen layout. inflate loads
 * R.layout.fragment_settings and passes its root to bind. bind looks up each of the nineteen child
 * views by ID in a fixed order and hands them, together with the root, to the private constructor.
 * All fields are final and set once, so a binding keeps the same views for its whole life. The
 * first child that cannot be found stops bind with a NullPointerException naming its ID. The root
 * must be a ScrollView and is exposed both through getRoot() and through scrollView.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.settings.SettingsButtonView;
import com.ixlalor.mobile.android.sharebox.ui.settings.SettingsInfoView;
import com.ixlalor.mobile.android.sharebox.ui.settings.SettingsStorageView;

public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Same object as the public scrollView field; it is kept private and reached through getRoot().
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final SettingsButtonView buttonAutoGalleryDelete;

  @NonNull
  public final SettingsButtonView buttonAutoGalleryUpload;

  @NonNull
  public final SettingsButtonView buttonCgu;

  @NonNull
  public final SettingsButtonView buttonClearCache;

  @NonNull
  public final SettingsButtonView buttonDeveloper;

  /**
   * Declared as a plain Button, unlike the SettingsButtonView entries around it, so only Button's
   * API is available through it.
   */
  @NonNull
  public final Button buttonDissociate;

  @NonNull
  public final SettingsButtonView buttonEmptyBin;

  @NonNull
  public final SettingsButtonView buttonFeedback;

  @NonNull
  public final SettingsButtonView buttonGallery;

  @NonNull
  public final SettingsButtonView buttonHelp;

  @NonNull
  public final SettingsButtonView buttonPinCode;

  @NonNull
  public final SettingsButtonView buttonTransferCenter;

  @NonNull
  public final SettingsInfoView infoCache;

  @NonNull
  public final SettingsInfoView infoEmail;

  @NonNull
  public final SettingsInfoView infoFavorite;

  @NonNull
  public final SettingsInfoView infoFirstname;

  @NonNull
  public final SettingsInfoView infoLastname;

  /**
   * Typed SettingsStorageView rather than SettingsInfoView like the other info_ entries.
   */
  @NonNull
  public final SettingsStorageView infoStorage;

  @NonNull
  public final SettingsInfoView infoVersion;

  /**
   * Not a child lookup: bind fills it with the root view itself, so this field and getRoot()
   * return the same ScrollView.
   */
  @NonNull
  public final ScrollView scrollView;

  /**
   * Private, so instances come only from bind. Arguments arrive in field order, and bind passes
   * the root as both rootView and scrollView.
   */
  private FragmentSettingsBinding(@NonNull ScrollView rootView,
      @NonNull SettingsButtonView buttonAutoGalleryDelete,
      @NonNull SettingsButtonView buttonAutoGalleryUpload, @NonNull SettingsButtonView buttonCgu,
      @NonNull SettingsButtonView buttonClearCache, @NonNull SettingsButtonView buttonDeveloper,
      @NonNull Button buttonDissociate, @NonNull SettingsButtonView buttonEmptyBin,
      @NonNull SettingsButtonView buttonFeedback, @NonNull SettingsButtonView buttonGallery,
      @NonNull SettingsButtonView buttonHelp, @NonNull SettingsButtonView buttonPinCode,
      @NonNull SettingsButtonView buttonTransferCenter, @NonNull SettingsInfoView infoCache,
      @NonNull SettingsInfoView infoEmail, @NonNull SettingsInfoView infoFavorite,
      @NonNull SettingsInfoView infoFirstname, @NonNull SettingsInfoView infoLastname,
      @NonNull SettingsStorageView infoStorage, @NonNull SettingsInfoView infoVersion,
      @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.buttonAutoGalleryDelete = buttonAutoGalleryDelete;
    this.buttonAutoGalleryUpload = buttonAutoGalleryUpload;
    this.buttonCgu = buttonCgu;
    this.buttonClearCache = buttonClearCache;
    this.buttonDeveloper = buttonDeveloper;
    this.buttonDissociate = buttonDissociate;
    this.buttonEmptyBin = buttonEmptyBin;
    this.buttonFeedback = buttonFeedback;
    this.buttonGallery = buttonGallery;
    this.buttonHelp = buttonHelp;
    this.buttonPinCode = buttonPinCode;
    this.buttonTransferCenter = buttonTransferCenter;
    this.infoCache = infoCache;
    this.infoEmail = infoEmail;
    this.infoFavorite = infoFavorite;
    this.infoFirstname = infoFirstname;
    this.infoLastname = infoLastname;
    this.infoStorage = infoStorage;
    this.infoVersion = infoVersion;
    this.scrollView = scrollView;
  }

  /**
   * Narrows the ViewBinding return type from View to ScrollView, so callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the inflater generates no LayoutParams for the root and the returned
   * view stays detached.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that the inflater returns the layout's own root rather
    // than the parent. A non-null parent still supplies LayoutParams. Attaching happens separately
    // below, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // Requires a non-null parent when true; the view is added as the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already-inflated tree, whether it came from inflate or from an existing view. It
   * inflates nothing itself and checks every child before it casts the root.
   */
  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its ID still in "id" for the error below.
    int id;
    missingId: {
      // Each step assigns id before searching, so a break carries the failing ID. For example, if
      // only info_email were absent, the first thirteen lookups would succeed and the error would
      // name info_email.
      id = R.id.buttonAutoGalleryDelete;
      // findChildViewById searches the views under rootView. Its generic result is cast on
      // assignment, so a view with this ID but a different class fails with ClassCastException
      // instead of returning null.
      SettingsButtonView buttonAutoGalleryDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonAutoGalleryDelete == null) {
        break missingId;
      }

      id = R.id.buttonAutoGalleryUpload;
      SettingsButtonView buttonAutoGalleryUpload = ViewBindings.findChildViewById(rootView, id);
      if (buttonAutoGalleryUpload == null) {
        break missingId;
      }

      id = R.id.buttonCgu;
      SettingsButtonView buttonCgu = ViewBindings.findChildViewById(rootView, id);
      if (buttonCgu == null) {
        break missingId;
      }

      id = R.id.buttonClearCache;
      SettingsButtonView buttonClearCache = ViewBindings.findChildViewById(rootView, id);
      if (buttonClearCache == null) {
        break missingId;
      }

      id = R.id.buttonDeveloper;
      SettingsButtonView buttonDeveloper = ViewBindings.findChildViewById(rootView, id);
      if (buttonDeveloper == null) {
        break missingId;
      }

      id = R.id.buttonDissociate;
      Button buttonDissociate = ViewBindings.findChildViewById(rootView, id);
      if (buttonDissociate == null) {
        break missingId;
      }

      id = R.id.buttonEmptyBin;
      SettingsButtonView buttonEmptyBin = ViewBindings.findChildViewById(rootView, id);
      if (buttonEmptyBin == null) {
        break missingId;
      }

      id = R.id.buttonFeedback;
      SettingsButtonView buttonFeedback = ViewBindings.findChildViewById(rootView, id);
      if (buttonFeedback == null) {
        break missingId;
      }

      id = R.id.buttonGallery;
      SettingsButtonView buttonGallery = ViewBindings.findChildViewById(rootView, id);
      if (buttonGallery == null) {
        break missingId;
      }

      id = R.id.buttonHelp;
      SettingsButtonView buttonHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonHelp == null) {
        break missingId;
      }

      id = R.id.buttonPinCode;
      SettingsButtonView buttonPinCode = ViewBindings.findChildViewById(rootView, id);
      if (buttonPinCode == null) {
        break missingId;
      }

      id = R.id.buttonTransferCenter;
      SettingsButtonView buttonTransferCenter = ViewBindings.findChildViewById(rootView, id);
      if (buttonTransferCenter == null) {
        break missingId;
      }

      // From here the layout IDs use underscores, such as info_cache, while the fields stay
      // camelCase. The binding depends on the R.id constant, not on the field name.
      id = R.id.info_cache;
      SettingsInfoView infoCache = ViewBindings.findChildViewById(rootView, id);
      if (infoCache == null) {
        break missingId;
      }

      id = R.id.info_email;
      SettingsInfoView infoEmail = ViewBindings.findChildViewById(rootView, id);
      if (infoEmail == null) {
        break missingId;
      }

      id = R.id.info_favorite;
      SettingsInfoView infoFavorite = ViewBindings.findChildViewById(rootView, id);
      if (infoFavorite == null) {
        break missingId;
      }

      id = R.id.info_firstname;
      SettingsInfoView infoFirstname = ViewBindings.findChildViewById(rootView, id);
      if (infoFirstname == null) {
        break missingId;
      }

      id = R.id.info_lastname;
      SettingsInfoView infoLastname = ViewBindings.findChildViewById(rootView, id);
      if (infoLastname == null) {
        break missingId;
      }

      id = R.id.info_storage;
      SettingsStorageView infoStorage = ViewBindings.findChildViewById(rootView, id);
      if (infoStorage == null) {
        break missingId;
      }

      id = R.id.info_version;
      SettingsInfoView infoVersion = ViewBindings.findChildViewById(rootView, id);
      if (infoVersion == null) {
        break missingId;
      }

      // This is the root itself, not a descendant. The cast throws ClassCastException if the
      // layout root is not a ScrollView, and it runs only after every child was found.
      ScrollView scrollView = (ScrollView) rootView;

      // The root is cast a second time for the constructor, so rootView and scrollView end up as
      // the same object.
      return new FragmentSettingsBinding((ScrollView) rootView, buttonAutoGalleryDelete,
          buttonAutoGalleryUpload, buttonCgu, buttonClearCache, buttonDeveloper, buttonDissociate,
          buttonEmptyBin, buttonFeedback, buttonGallery, buttonHelp, buttonPinCode,
          buttonTransferCenter, infoCache, infoEmail, infoFavorite, infoFirstname, infoLastname,
          infoStorage, infoVersion, scrollView);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its full resource
    // name, for example one ending in :id/info_email, so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Every missing child surfaces as this exception; bind never returns a partially filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
