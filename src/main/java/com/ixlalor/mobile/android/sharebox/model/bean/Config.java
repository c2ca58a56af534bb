/*
 * A plain holder of account, user and quota settings with no persistence mapping; its only logic
 * is secureSizeInGb.
 */
package com.ixlalor.mobile.android.sharebox.model.bean;

public class Config {

    public long userId;
    public boolean binAlreadyUsed;

    public Item rootItem;

    public int rootItemId;

    public String userName;
    public String userDomain;
    public String userFirstName;
    public String userLastName;
    public String userMail;
    public AccountSecurityType securityType;
    public Product product;
    public boolean useBin;
    public long maxSpace;
    public boolean paymentRequired;
    public boolean paidAccount;
    public long usedSpace;
    public long binSpace = 0;

    public FileSizeLimits fileSizeLimits;

    /**
     * Reports 0 rather than failing when product is null; otherwise it returns the product's
     * sizeInGb.
     */
    public int secureSizeInGb() {
        return product != null ? product.sizeInGb : 0;
    }
}
