// Stand-in for the store's in-app billing helper (a billing service is not rebuilt here): a small
// product list and the SKUs that were paid for. Nothing is paid for unless test code adds it, so a
// purchase fails and a restore finds nothing.
package com.pelnerel.drawem.billing.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    // The store's purchase screen.
    static final String ACTION_PURCHASE = "com.pelnerel.drawem.billing.PURCHASE";

    // The store's products: SKU -> price and description.
    static final Map<String, SkuDetails> PRODUCTS = new HashMap<String, SkuDetails>();
    static {
        PRODUCTS.put("com.pelnerel.drawem.adfree", new SkuDetails("$0.99", "Plays the game with no ads between the rounds."));
    }

    // The SKUs that were paid for.
    static final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());

    // The purchase flow under way.
    private int purchaseRequestCode = 0;
    private String purchaseSku = null;
    private OnIabPurchaseFinishedListener purchaseListener = null;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    // Nothing runs in the background here that a flag would hold back.
    public void flagEndAsync() {
    }

    public void launchPurchaseFlow(final Activity activity, String sku, final int requestCode, OnIabPurchaseFinishedListener listener) {
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchaseListener = listener;
        final Intent intent = new Intent(ACTION_PURCHASE).putExtra("sku", sku);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    activity.startActivityForResult(intent, requestCode);
                } catch (ActivityNotFoundException e) {
                    // No purchase screen on this device: the flow ends as a cancelled one.
                    handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        IabResult result = paid.contains(purchaseSku)
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.")
                : new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase failed: not paid.");
        listener.onIabPurchaseFinished(result, new Purchase(purchaseSku));
        return true;
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                if (PRODUCTS.containsKey(sku)) inventory.mSkuMap.put(sku, PRODUCTS.get(sku));
            }
        }
        synchronized (paid) {
            for (String sku : paid) inventory.mPurchaseMap.put(sku, new Purchase(sku));
        }
        return inventory;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Inventory inventory = queryInventory(true, new ArrayList<String>(PRODUCTS.keySet()));
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."), inventory);
                } catch (IabException e) {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, e.getMessage()), null);
                }
            }
        }).start();
    }

    public void consume(Purchase purchase) throws IabException {
        paid.remove(purchase.mSku);
    }
}
