package com.ixlalor.mobile.android.sharebox.model.bean;

/**
 * The user's subscription, as given in the config.
 */
public class Product {

    public int sizeInGb;
}
