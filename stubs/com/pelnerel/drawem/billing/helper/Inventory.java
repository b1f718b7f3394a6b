// Part of the billing stand-in (see IabHelper): the products' details and the purchases owned.
package com.pelnerel.drawem.billing.helper;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }
}
