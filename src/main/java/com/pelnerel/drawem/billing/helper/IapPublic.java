/*
 * Wraps an IabHelper in static entry points for in-app purchases, product details and purchase
 * restores, keyed by product id. initialize must run first: it builds the single instance, whose
 * constructor creates the helper and runs its setup on a background thread. onIabSetupFinished
 * then sets initialized, which doPurchase, getSkuDetails and handleActivityResult check before
 * they touch the helper. Each operation starts its work on another thread or on the UI thread and
 * returns at once. Results land later in the static maps requests, details and purchases, and
 * callers poll them each frame through the if* and get* methods, while the class itself listens
 * for setup and purchase results.
 */
package com.pelnerel.drawem.billing.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelnerel.main.FameActivity;
import com.pelnerel.main.FameResultsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IapPublic implements IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnIabSetupFinishedListener {
    /**
     * Restore states kept in purchases: FILED means the last inventory query failed and allows a
     * retry, LOADING means a query is running, and the other two hold its answer.
     */
    public static final int PURCHASE_RESTORE_FILED = 0;
    public static final int PURCHASE_RESTORE_LOADING = 1;
    public static final int PURCHASE_RESTORE_ITEM_EXISTS = 2;
    public static final int PURCHASE_RESTORE_ITEM_NOT_EXISTS = 3;

    /**
     * The single instance, created by initialize and passed to launchPurchaseFlow as the purchase
     * listener.
     */
    static IapPublic instance = null;

    static IabHelper helper = null;
    static boolean initialized = false;
    /**
     * Response code of a failed setup; reset to 0 when setup succeeds.
     */
    static int initError = 0;
    static Activity activity = null;
    /**
     * Request code handed to launchPurchaseFlow; handleActivityResult passes incoming activity
     * results with their code on to the helper.
     */
    static final int RC_REQUEST = 10001;

    private static FameResultsStore fameResultStore = null;

    // sku -> purchase request state: 0 pending, 1 done, -1 failed
    static HashMap requests = new HashMap();
    // sku -> IapSkuDetailsRequest
    static HashMap details = new HashMap();
    // sku -> PURCHASE_RESTORE_* state
    static HashMap purchases = new HashMap();

    /**
     * Starts a purchase flow unless one for this sku is pending or done. An entry of -1 left by an
     * earlier failure is dropped first so the user can retry. The 0 entry stored here is what lets
     * onIabPurchaseFinished accept the result. Does nothing before setup succeeds.
     */
    public static void doPurchase(final String sku){

        if(initialized) {

            if(requests.containsKey(sku)){
                int state = (Integer)requests.get(sku);
                if(state == -1) requests.remove(sku);
            }

            if(!requests.containsKey(sku)){
                requests.put(sku, 0);
                // The flow is launched from a new thread, so this call returns before the purchase
                // screen appears.
                new Thread(new Runnable() {
                    public void run() {
                        helper.flagEndAsync();
                        helper.launchPurchaseFlow(activity, sku, RC_REQUEST, instance);
                    }
                }).start();
            }

        }

    }

    /**
     * Returns cached details or null, and starts a query when nothing usable is cached. An entry's
     * state is 1 while a query runs or after it finished, and 0 after it threw; only an entry with
     * state 0 and no details is queried again. For example, the first call stores (1, null),
     * returns null and queries in the background, and later calls return whatever that query
     * stored. If the query succeeds but the sku is absent from the inventory, the entry stays (1,
     * null) and the result stays null without a new query.
     */
    public static SkuDetails getSkuDetails(final String sku){
        SkuDetails result = null;
        if(initialized) {
            if(details.containsKey(sku)){
                if((((IapSkuDetailsRequest)details.get(sku)).getSkuDetails() != null) || (((IapSkuDetailsRequest)details.get(sku)).getState() != 0)) {
                    result = ((IapSkuDetailsRequest)details.get(sku)).getSkuDetails();
                } else {
                    // Marks the retry as running so further calls don't start more threads for
                    // this sku.
                    details.put(sku, new IapSkuDetailsRequest(1, null));
                    new Thread(new Runnable() {
                        public void run() {
                            List<String> skuList = new ArrayList<String>();
                            skuList.add(sku);
                            try {
                                Inventory inv = helper.queryInventory(true, skuList);
                                SkuDetails d = inv.mSkuMap.get(sku);
                                details.put(sku, new IapSkuDetailsRequest(1, d));
                            } catch (IabException e) {
                                details.put(sku, new IapSkuDetailsRequest(0, null));
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            } else {
                // Same background query as above, for a sku seen for the first time.
                details.put(sku, new IapSkuDetailsRequest(1, null));
                new Thread(new Runnable() {
                    public void run() {
                        List<String> skuList = new ArrayList<String>();
                        skuList.add(sku);
                        try {
                            Inventory inv = helper.queryInventory(true, skuList);
                            SkuDetails d = inv.mSkuMap.get(sku);
                            details.put(sku, new IapSkuDetailsRequest(1, d));
                        } catch (IabException e) {
                            details.put(sku, new IapSkuDetailsRequest(0, null));
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
        return result;
    }

    /**
     * Shows "..." until details arrive, or for as long as billing isn't set up.
     */
    public static String getSkuPrice(String sku){
        return getSkuDetails(sku) != null ? getSkuDetails(sku).mPrice : "...";
    }
    public static String getSkuDescription(String sku){
        return getSkuDetails(sku) != null ? getSkuDetails(sku).mDescription : "...";
    }

    /**
     * Returns false before setup succeeds; otherwise the helper decides whether the result was its
     * own.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return initialized ? helper.handleActivityResult(requestCode, resultCode, data) : false;
    }

    /**
     * An unknown sku reports LOADING and starts a restore, so one call to this method is enough to
     * begin the query.
     */
    public static int getItemState(String sku) {
        int result;
        if(purchases.containsKey(sku)){
            result = (Integer)purchases.get(sku);
        } else {
            result = PURCHASE_RESTORE_LOADING;
            restorePurchase(sku);
        }
        return result;
    }

    /**
     * True only once onIabPurchaseFinished has recorded a success (1) for this sku; a missing or
     * pending entry gives false.
     */
    public static boolean ifPurchaseComplited(String sku){

        boolean result = false;

        if(requests.containsKey(sku)){
            if((int)requests.get(sku) == 1) result = true;
        }

        return result;

    }
    /**
     * True only when the last purchase attempt for this sku recorded -1.
     */
    public static boolean ifPurchaseFailed(String sku){

        boolean result = false;

        if(!requests.containsKey(sku)){
        }  else {
            if((int)requests.get(sku) == -1) result = true;
        }

        return result;

    }

    public static boolean ifRestoreComplited(String sku){

        boolean result = false;

        if(purchases.containsValue(sku)){
            result = true;
        }  else {
            // ITEM_EXISTS and ITEM_NOT_EXISTS both count as finished; LOADING and FILED do not.
            int state = (int)purchases.get(sku);
            if(state != PURCHASE_RESTORE_LOADING && state != PURCHASE_RESTORE_FILED) result = true;
        }

        return result;

    }
    public static boolean ifRestoreFailed(String sku){

        boolean result = false;

        if(purchases.containsValue(sku)){
            result = true;
        }  else {
            if((int)purchases.get(sku) == PURCHASE_RESTORE_FILED) result = true;
        }

        return result;

    }

    /**
     * Queries the inventory only when this sku has no restore state yet or its last query failed,
     * so a running query or a known answer is never repeated. The state becomes LOADING before the
     * work is posted, and the listener later replaces it with ITEM_EXISTS, ITEM_NOT_EXISTS or
     * FILED.
     */
    public static void restorePurchase(final String sku) {


        if(!purchases.containsKey(sku)
                || (purchases.containsKey(sku) && ((int)purchases.get(sku) == PURCHASE_RESTORE_FILED))
                ){

            purchases.put(sku, PURCHASE_RESTORE_LOADING);

            // The async inventory query is started from the activity's UI thread.
            FameActivity.getFameActivity().runOnUiThread(new Runnable() {
                public void run() {
                    helper.flagEndAsync();
                    helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            if (result.isSuccess()) {
                                if (inventory.hasPurchase(sku)) {
                                    purchases.put(sku, PURCHASE_RESTORE_ITEM_EXISTS);
                                } else {
                                    purchases.put(sku, PURCHASE_RESTORE_ITEM_NOT_EXISTS);
                                }
                            } else {
                                purchases.put(sku, PURCHASE_RESTORE_FILED);
                            }
                        }
                    });
                }
            });
        }

    }


    /**
     * Only the first call has an effect; later calls keep the first activity.
     */
    public static void initialize(Activity activity){
        if(instance == null){
            IapPublic.activity = activity;
            instance = new IapPublic(activity.getBaseContext());
        }
    }

    /**
     * False until initialize has run and setup has reported success.
     */
    public static boolean ifInitialized() {
        return (instance != null) && (helper != null) ? initialized : false;
    }


    private IapPublic(Context context) {

        fameResultStore = new FameResultsStore(context);
        helper = new IabHelper(context, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgAtzKyH8c9HMQHRyZz/3DRJ4KE94O79dB/Pi4k4cVYPfBs+jrK2ylQvywUxUCjm1xb0oYGegiScmvjnhY8EYXWPLCH4Bx/voc4QAJCWM8ZqYxkl07LddGuWRFJ3ftTWVo20iPB79s4PS5IqbXvZ1/Vf92Fd/Ga6cOrx3G4gYmR03hf2OnRRHVARzLW5aWBTtWuLLACCGw0LbT74TeWSBnkJC5YWlJsVoi2VBfEnmrJZhG3tij/jSgN7VSsxNB3iSX9Y6gpFJUcgveuv7wJO0YYUonryU/CHO+ufMrjWUDALJV9io+y9JECyMWZzJt5m9tGqdtYAKKzCdjNQMWJlmnQIDAQAB");

        // startSetup runs on a new thread so that construction doesn't wait for billing; its
        // result arrives through onIabSetupFinished.
        Thread initHelper = new Thread (new Runnable() {
            public void run() {
            helper.startSetup(IapPublic.this);
            }
        });
        initHelper.start();

    }


    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        Log.d("doPurchase", result.mMessage);
        // Results for purchases not started by doPurchase are ignored. So is a result without
        // purchase info, which leaves that sku's entry unchanged.
        if (info == null || requests.get(info.mSku) == null) return;
        if (result.isSuccess()) {
            requests.put(info.mSku, 1);
            try {
                // A successful purchase is consumed right after it is marked done; a consume error
                // is only printed, and the state stays 1.
                helper.consume(info);
            } catch (IabException e) {
                e.printStackTrace();
            }
        } else requests.put(info.mSku, -1);
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // Setup counts as successful only if the result reports success and its response code is
        // 0.
        if (!result.isSuccess() || result.getResponse() != 0) {
            initialized = false;
            initError = result.getResponse();
        } else {
            initialized = true;
            initError = 0;
        }
    }

}
