package com.pelnerel.main;

import android.graphics.Bitmap;

import com.pelnerel.drawem.billing.helper.IapPublic;
import com.pelnerel.drawem.billing.helper.StoreForTests;
import com.pelnerel.physics.graphics.FameSpaceVizualization;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the game under Robolectric, which plays the device, saves the screen as
 * target/screen.png and prints what the store hands the menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FameStart {
    @Rule
    public final Device device = new Device();

    @Test
    public void start() throws Exception {
        device.start();
        device.stop();
        FileOutputStream out = new FileOutputStream("target/screen.png");
        FameSpaceVizualization.mainBMP.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Price: " + IapPublic.getSkuPrice(StoreForTests.AD_FREE_ITEM));
        System.out.println("Description: " + IapPublic.getSkuDescription(StoreForTests.AD_FREE_ITEM));
        System.out.println("Screen: target/screen.png");
    }
}
