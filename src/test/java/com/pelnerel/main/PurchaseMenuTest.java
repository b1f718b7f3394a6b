/*
 * Drives the purchase menu through Device. Each test starts the activity, touches buttons at their
 * virtual centres and waits for something it can see: a dialog title, a started activity, the help
 * overlay flag, the finishing activity or the stored ad-free flag. A purchase goes through the
 * store's purchase screen, whose result the test hands back to the activity. StoreForTests decides
 * whether the item counts as paid and whether queries fail. HOME and BACK share a point, and the
 * tests touch BACK only while the help overlay is open.
 */
package com.pelnerel.main;

import static com.pelnerel.drawem.billing.helper.StoreForTests.AD_FREE_ITEM;
import static com.pelnerel.main.Device.dialogTitle;
import static com.pelnerel.main.Device.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelnerel.drawem.billing.helper.StoreForTests;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PurchaseMenuTest {
    @Rule
    public final Device device = new Device();

    // Virtual centres of the menu's buttons.
    private static final int[] HOME = {150, 150}, HELP = {850, 150}, BUY = {500, 400};
    private static final int[] BACK = {150, 150}, RESTORE = {850, 400}, SUPPORT = {850, 800};

    private void touch(int[] button) {
        device.touch(button[0], button[1]);
    }

    private void openHelp() throws Exception {
        touch(HELP);
        // helpMenu is a boolean field of the menu, which Device reads by reflection on each poll.
        waitUntil(() -> (Boolean) device.menu("helpMenu"));
    }

    /** Touches buy and hands the store's purchase screen's result to the activity. */
    private void buy() throws Exception {
        ShadowActivity activity = shadowOf(device.activity);
        touch(BUY);
        // The press reaches the menu on the game thread, so the purchase screen starts only after
        // some frames. peek leaves it in place for getNextStartedActivityForResult.
        waitUntil(() -> activity.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult screen = activity.getNextStartedActivityForResult();
        // RESULT_OK with no data. Whether the purchase counts as paid depends on whether
        // StoreForTests.pay ran before, as the two purchase tests show.
        activity.receiveResult(screen.intent, Activity.RESULT_OK, null);
    }

    private boolean adFreeStored() {
        return new FameResultsStore(device.activity).ifAdFree();
    }

    @Test
    public void menuShowsTheStorePriceAndDescription() throws Exception {
        device.start();
        // These are the values that the test store gives for the ad-free item.
        assertEquals("$0.99", device.menu("famePrice", "text"));
        assertEquals("Plays the game with no ads between the rounds.", device.menu("fameItemDescription", "text"));
    }

    @Test
    public void helpOpensTheOverlayAndBackClosesIt() throws Exception {
        device.start();
        openHelp();
        touch(BACK);
        waitUntil(() -> !(Boolean) device.menu("helpMenu"));
        // BACK closes only the overlay, and the activity keeps running.
        assertFalse(device.activity.isFinishing());
    }

    @Test
    public void supportOpensTheSupportPageInABrowser() throws Exception {
        device.start();
        openHelp();
        touch(SUPPORT);
        waitUntil(() -> shadowOf(device.activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(device.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://game-support.example"), intent.getData());
    }

    @Test
    public void homeFinishesTheActivity() throws Exception {
        device.start();
        touch(HOME);
        waitUntil(device.activity::isFinishing);
    }

    @Test
    public void unpaidPurchaseFailsAndMayBeTriedAgain() throws Exception {
        device.start();
        buy();
        waitUntil(() -> "Purchase failed".equals(dialogTitle()));
        assertFalse(adFreeStored());

        // After a failed purchase the buy button still works: a second press starts another
        // purchase screen.
        touch(BUY);
        waitUntil(() -> shadowOf(device.activity).peekNextStartedActivityForResult() != null);
    }

    @Test
    public void paidPurchaseStoresTheFlagAndLeaves() throws Exception {
        device.start();
        StoreForTests.pay(AD_FREE_ITEM);
        buy();
        waitUntil(() -> "Purchase complited!".equals(dialogTitle()));
        assertTrue(adFreeStored());
        // The flag is checked twice, in the preferences and in FameActivity's static field.
        assertTrue(FameActivity.adFree);
        waitUntil(device.activity::isFinishing);
    }

    @Test
    public void restoreWithNothingOwnedSaysSo() throws Exception {
        device.start();
        openHelp();
        touch(RESTORE);
        waitUntil(() -> "Purchase wasn't restored".equals(dialogTitle()));
        assertFalse(adFreeStored());
    }

    @Test
    public void restoreOfAnOwnedItemStoresTheFlagAndLeaves() throws Exception {
        device.start();
        StoreForTests.pay(AD_FREE_ITEM);
        openHelp();
        touch(RESTORE);
        waitUntil(() -> "Purchase restored".equals(dialogTitle()));
        assertTrue(adFreeStored());
        assertTrue(FameActivity.adFree);
        waitUntil(device.activity::isFinishing);
    }

    @Test
    public void failedRestoreSaysSoAndClosesTheOverlay() throws Exception {
        device.start();
        // Queries fail only after start has waited for the price, so only the restore's query
        // fails.
        StoreForTests.failQueries();
        openHelp();
        touch(RESTORE);
        waitUntil(() -> "Restore failed".equals(dialogTitle()));
        waitUntil(() -> !(Boolean) device.menu("helpMenu"));
    }

    @Test
    public void storedFlagIsReadBackAtStart() throws Exception {
        // The flag is stored before start and the static flag is cleared, so only the read in
        // onCreate can set it to true.
        new FameResultsStore(RuntimeEnvironment.getApplication()).saveAdFree(true);
        FameActivity.setAdFree(false);
        device.start();
        assertTrue(FameActivity.adFree);
    }
}
