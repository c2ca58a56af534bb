package com.ixlalor.mobile.android.sharebox.activity.main;

/**
 * What a {@link MainActivityFragment} asks of the activity that hosts it.
 */
public interface MainActivityFragmentListener {

    void collapseMenuDrawer();

    void collapseSearch();

    int getDarkCloudColor();

    void setSearchQuery(String query);
}
