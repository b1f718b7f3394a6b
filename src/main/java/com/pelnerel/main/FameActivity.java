/*
 * Starting the activity records it and a main-thread Handler in static fields, reads the stored
 * ad-free flag, initializes the billing helper and shows a FameSurfaceView running a PurchaseMenu.
 * Activity results go to the billing helper first and reach the default handling only when it does
 * not claim them.
 */
package com.pelnerel.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelnerel.drawem.billing.helper.IapPublic;
import com.pelnerel.navigation.PurchaseMenu;

/**
 * The start: shows the purchase menu on a FameSurfaceView.
 */
public class FameActivity extends Activity {

    public static Handler mainThreadFameHandler = null;

    private static FameActivity fameActivity = null;
    static boolean adFree = false;

    public static FameActivity getFameActivity() {
        return fameActivity;
    }

    public static void setAdFree(boolean adFree) {
        FameActivity.adFree = adFree;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getFameActivity returns null until this line runs, and FameButton and FameText load
        // strings through it.
        fameActivity = this;
        mainThreadFameHandler = new Handler(Looper.getMainLooper());
        setAdFree(new FameResultsStore(this).ifAdFree());

        IapPublic.initialize(this);
        setContentView(new FameSurfaceView(this, new PurchaseMenu(this)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!IapPublic.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
