// Part of the billing stand-in (see IabHelper): a purchase of one SKU.
package com.pelnerel.drawem.billing.helper;

public class Purchase {
    String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }
}
