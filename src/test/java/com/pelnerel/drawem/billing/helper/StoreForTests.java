package com.pelnerel.drawem.billing.helper;

/**
 * Test code only: pays for a SKU in the store stand-in, makes its queries fail, and clears what
 * IapPublic keeps between tests.
 */
public class StoreForTests {
    public static final String AD_FREE_ITEM = "com.pelnerel.drawem.adfree";

    public static void pay(String sku) {
        IabHelper.paid.add(sku);
    }

    public static void failQueries() {
        IapPublic.helper = new IabHelper(null, null) {
            @Override
            public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "No connection."), null);
            }
        };
    }

    public static void reset() {
        IabHelper.paid.clear();
        IapPublic.instance = null;
        IapPublic.helper = null;
        IapPublic.initialized = false;
        IapPublic.requests.clear();
        IapPublic.details.clear();
        IapPublic.purchases.clear();
    }
}
