// Part of the billing stand-in (see IabHelper): a product's price and description.
package com.pelnerel.drawem.billing.helper;

public class SkuDetails {
    String mPrice;
    String mDescription;

    public SkuDetails(String price, String description) {
        mPrice = price;
        mDescription = description;
    }
}
