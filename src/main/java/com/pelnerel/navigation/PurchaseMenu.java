/*
 * Draws and drives the purchase screen for the ad-free item, with a help overlay for restoring the
 * purchase and opening a support page. Each frame, update copies the price and description from
 * IapPublic, whose getters return "..." until the details load. updateButtons then reads touches
 * and polls IapPublic for purchase or restore results while pulsing the waiting button's alpha. On
 * success it saves the ad-free flag in FameResultsStore, tells FameActivity and returns
 * START_MENU; otherwise it returns PURCHASE_MENU to stay on this screen. setSize builds the text
 * objects, so it has to run before draw.
 */
package com.pelnerel.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;

import com.pelnerel.auxiliary.FameMessage;
import com.pelnerel.auxiliary.TextAlign;
import com.pelnerel.drawem.R;
import com.pelnerel.drawem.billing.helper.IapPublic;
import com.pelnerel.fameui.FameButton;
import com.pelnerel.fameui.FameText;
import com.pelnerel.main.FameActivity;
import com.pelnerel.main.FameResultsStore;
import com.pelnerel.main.IFameUpdatable;

public class PurchaseMenu extends FameMenu implements IFameUpdatable {
	/**
	 * Product id used for every purchase, details and restore call on this screen.
	 */
	private static final String AD_FREE_ITEM = "com.pelnerel.drawem.adfree";

    FameButton
    purchaseButton,
    startMenuButton,
    helpMenuButton,
        backButton,
        restoreButton,
        supportButton
    ;

    FameText
    famePrice,
    fameItemDescription;

    FameText
            restoreText,
            supportText;

	/**
	 * Length of one alpha pulse cycle, compared with the time summed from dt.
	 */
	private static final long PURCHASE_ANIMATION_DURATION = 2000;
    /**
     * True while a purchase started here waits for its result; tAnimatePurchase is the time into
     * the current pulse.
     */
    private boolean animatePurchase = false;
    private long 	tAnimatePurchase = 0;

    /**
     * True while a restore started here waits for its result; tAnimateRestore is the time into the
     * current pulse.
     */
    private boolean animateRestore = false;
    private long 	tAnimateRestore = 0;

    /**
     * When true, the help overlay is drawn and only its buttons respond.
     */
    private boolean helpMenu = false;

	/**
	 * Keeps the given bitmap and builds the buttons; unlike the other constructor, it doesn't
	 * prefetch product details.
	 */
	public PurchaseMenu(Context context, Bitmap bmp) {
		super(context);
        this.setBMP(bmp);

        initButtons();
	}

    public PurchaseMenu(Context context) {
        super(context);
        initButtons();

        // Starts the details query early so the price is likely ready when the screen shows; the
        // null it returns now is ignored.
        IapPublic.getSkuDetails(AD_FREE_ITEM);
    }

    private void initButtons() {
        purchaseButton = new FameButton(xSize, ySize, 500, 400, 900, 771, "buy.png", 2130968576);
        startMenuButton = new FameButton(xSize, ySize, 150, 150, 170, 192,"home_s.png", 0);
        helpMenuButton = new FameButton(xSize, ySize, 850, 150, 170, 192,"icon_help.png", 0);
        backButton = new FameButton(xSize, ySize, 150, 150, 170, 192,"arrow_back.png", 0);
        restoreButton = new FameButton(xSize, ySize, 850, 400, 170, 192,"icon_restore.png", 0);
        supportButton = new FameButton(xSize, ySize, 850, 800, 170, 192,"icon_support.png", 0);
    }

    /**
     * Box sizes follow the width: at w = 1080 the price box is 360 by 108 and the description box
     * 972 by 270.
     */
    private void initText(int w, int h) {
        famePrice = new FameText(xSize, ySize, 330, 750,
                w/3, w/10,
                0,
                Typeface.createFromAsset(context.getAssets(), "roboto_light.ttf"));

        famePrice.setTextAlignVertical(TextAlign.BOTTOM);
        famePrice.setTextAlignHorizontal(TextAlign.CENTER);

        famePrice.setARGB(255, 255, 255, 255);


        fameItemDescription = new FameText(xSize, ySize, 50, 850,
                (int)(w * 0.9), w/4,
                0,
                Typeface.createFromAsset(context.getAssets(), "roboto_light.ttf"));

        fameItemDescription.setTextAlignVertical(TextAlign.BOTTOM);
        fameItemDescription.setTextAlignHorizontal(TextAlign.CENTER);

        fameItemDescription.setARGB(255, 255, 255, 255);
        fameItemDescription.setTextStaticLength(40);

    }

    /**
     * Help texts take their content from string resources; at w = 1000 each text box is 600 by
     * 300.
     */
    private void initTextHelp(int w, int h) {


        restoreText = new FameText(xSize, ySize, 50, 400,
                (int)(w * 0.6), (int)(w * 0.3),
                0,
                Typeface.createFromAsset(context.getAssets(), "roboto_light.ttf"));

        restoreText.setTextAlignVertical(TextAlign.TOP);
        restoreText.setTextAlignHorizontal(TextAlign.LEFT);

        restoreText.setARGB(255, 255, 255, 255);
        restoreText.setTextStaticLength(40);

        String s = context.getResources().getString(R.string.restore_text);
        restoreText.setText(s);

        supportText = new FameText(xSize, ySize, 50, 800,
                (int)(w * 0.6), (int)(w * 0.3),
                0,
                Typeface.createFromAsset(context.getAssets(), "roboto_light.ttf"));

        supportText.setTextAlignVertical(TextAlign.TOP);
        supportText.setTextAlignHorizontal(TextAlign.LEFT);

        supportText.setARGB(255, 255, 255, 255);
        supportText.setTextStaticLength(40);

        s = context.getResources().getString(R.string.support_text);
        supportText.setText(s);

    }

    /**
     * Posts the dialog to the activity's UI thread, so the update loop can call this from any
     * thread.
     */
    private void showDialog(final String title, final String message) {

        FameActivity.getFameActivity().runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(FameActivity.getFameActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setIcon(R.drawable.drawem_icon)
                        .show();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {

        // Clears to opaque black before drawing the main view.
        canvas.drawARGB(255, 0, 0, 0);
        purchaseButton.draw(canvas);
        startMenuButton.draw(canvas);
        helpMenuButton.draw(canvas);

        famePrice.draw(canvas);
        fameItemDescription.draw(canvas);

        if(helpMenu) {

            // A black fill with alpha 200 dims the main view beneath the help overlay.
            canvas.drawARGB(200, 0, 0, 0);
            backButton.draw(canvas);
            restoreButton.draw(canvas);
            supportButton.draw(canvas);
            restoreText.draw(canvas);
            supportText.draw(canvas);
        }

    }

    @Override
	public Bitmap frameBitmap() {
		// Renders the current view into a new screen-sized RGB_565 bitmap.
		Bitmap b = Bitmap.createBitmap(xSize, ySize, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
	    draw(c);
	    return b;
	}

	/**
	 * Calls free on each of the six buttons; load is the matching call that brings them back.
	 */
	public void free() {

        purchaseButton.free();
        startMenuButton.free();
        helpMenuButton.free();
        backButton.free();
        restoreButton.free();
        supportButton.free();
    }

	/**
	 * Loads each button and always reports success.
	 */
	public boolean load() {

        purchaseButton.load();
        startMenuButton.load();
        helpMenuButton.load();
        backButton.load();
        restoreButton.load();
        supportButton.load();

        return true;
	}

    public void setBMP(Bitmap bmp) {

        this.bmp = bmp;
    }


    @Override
    public void setSize(int xSize, int ySize) {

        super.setSize(xSize, ySize);

        purchaseButton.setCoordinates(xSize, ySize);
        startMenuButton.setCoordinates(xSize, ySize);
        helpMenuButton.setCoordinates(xSize, ySize);

        // Text objects are rebuilt on every resize because their sizes depend on the width. draw
        // needs them, so setSize must run before the first draw.
        initText(xSize, ySize);

        backButton.setCoordinates(xSize, ySize);
        restoreButton.setCoordinates(xSize, ySize);
        supportButton.setCoordinates(xSize, ySize);

        // Help texts are rebuilt as well, so their sizes track the new width.
        initTextHelp(xSize, ySize);

    }

    @Override
    public FameMessage update(float dt, float input_x, float input_y) {


        // Polled every frame; if the constructor didn't prefetch, the first of these calls starts
        // the details query.
        famePrice.setText(IapPublic.getSkuPrice(AD_FREE_ITEM));
        fameItemDescription.setText(IapPublic.getSkuDescription(AD_FREE_ITEM));


		return updateButtons(dt, input_x, input_y);
    }

	/**
	 * Handles one frame of touch input and result polling. In help mode only back, restore and
	 * support are checked; otherwise home, help and purchase are. Returns START_MENU after a
	 * confirmed purchase or restore, else PURCHASE_MENU.
	 */
	public FameMessage updateButtons(float dt, float input_x, float input_y) {

		
		if(helpMenu) {

            if(backButton.ifTouched(input_x, input_y)) helpMenu = false;

            if(restoreButton.ifTouched(input_x, input_y)){
                animateRestore = true;
                // restorePurchase starts a query only when none has run or the last one failed, so
                // repeated taps while loading don't start another.
                IapPublic.restorePurchase(AD_FREE_ITEM);
            }

            if(supportButton.ifTouched(input_x, input_y)){
                // Any failure to open the support page is caught and ignored, so the menu keeps
                // running.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    browserIntent.setData(Uri.parse("http://game-support.example"));

                    context.startActivity(browserIntent);


                } catch (Exception e) {
                }

            }

            if(animateRestore){
                // A known answer counts as complete, so after an ITEM_NOT_EXISTS result a later
                // tap shows the same dialog again without a new query.
                if(IapPublic.ifRestoreComplited(AD_FREE_ITEM)){


                    tAnimateRestore = 0;
                    animateRestore = false;

                    restoreButton.setAlpha(255);

                    // The restore state is already stored at this point, so getItemState only
                    // reads it and starts nothing.
                    if(IapPublic.getItemState(AD_FREE_ITEM) == IapPublic.PURCHASE_RESTORE_ITEM_EXISTS){
                        showDialog("Purchase restored", "Your purchase was restored. Enjoy ad free version of the game.");
                        // The ad-free flag is both persisted and applied to the running activity.
                        FameResultsStore store = new FameResultsStore(context);
                        store.saveAdFree(true);
                        FameActivity.setAdFree(true);

                        return FameMessage.START_MENU;

                    } else if(IapPublic.getItemState(AD_FREE_ITEM) == IapPublic.PURCHASE_RESTORE_ITEM_NOT_EXISTS){
                        showDialog("Purchase wasn't restored", "You havn't purchased ad free version of the game from this account.\nPlease contact our support if you need any assistance.");
                    }


                } else if(IapPublic.ifRestoreFailed(AD_FREE_ITEM)){
                    tAnimateRestore = 0;
                    animateRestore = false;
                    restoreButton.setAlpha(255);
                    showDialog("Restore failed", "Please, check yor network connectivity and your Google account settings.\nPlease contact our support if you need any assistance.");
                    // A failed restore also closes the help overlay.
                    helpMenu = false;
                }else {
                    // pulse the button alpha while waiting for the result
                    tAnimateRestore += dt;
                    // With a cycle of 2000, t = 0 gives (0 - 1000) * 510 / 2000 = -255, so alpha
                    // 255; t = 1000 gives 0, and t = 1500 gives 127. Alpha therefore falls to 0 at
                    // mid-cycle and rises back before the timer wraps.
                    if (tAnimateRestore > PURCHASE_ANIMATION_DURATION) tAnimateRestore = 0;
                    float k = (tAnimateRestore - PURCHASE_ANIMATION_DURATION / 2);
                    k = k * (255 * 2) / PURCHASE_ANIMATION_DURATION;
                    int a = (int) k;
                    a = Math.abs(a);
                    restoreButton.setAlpha(a);
                }
            }

        } else {

            // Returns at once, so the help and purchase buttons are not checked in that frame.
            if(startMenuButton.ifTouched(input_x, input_y)) return FameMessage.START_MENU;

            if(helpMenuButton.ifTouched(input_x, input_y)) helpMenu = true;

            if(purchaseButton.ifTouched(input_x, input_y)) {

                animatePurchase = true;
                // doPurchase ignores the tap while a purchase of this item is pending or done, and
                // does nothing before billing setup has finished.
                IapPublic.doPurchase(AD_FREE_ITEM);

            }

            if(animatePurchase){
                if(IapPublic.ifPurchaseComplited(AD_FREE_ITEM)){

                    tAnimatePurchase = 0;
                    animatePurchase = false;
                    purchaseButton.setAlpha(255);

                    // The purchase is persisted and applied before the dialog is posted and the
                    // screen switches to the start menu.
                    FameResultsStore store = new FameResultsStore(context);
                    store.saveAdFree(true);
                    FameActivity.setAdFree(true);
                    showDialog("Purchase complited!", "Enjoy ad free version of the game");

                    return FameMessage.START_MENU;

                } else if(IapPublic.ifPurchaseFailed(AD_FREE_ITEM)){
                    tAnimatePurchase = 0;
                    animatePurchase = false;
                    purchaseButton.setAlpha(255);
                    showDialog("Purchase failed", "Your purchased failed, please check internet connectivity and and your Google account settings.\nPlease contact our support if you need any assistance.");
                    helpMenu = false;
                }else {
                    // pulse the button alpha while waiting for the result
                    tAnimatePurchase += dt;
                    // Same pulse as for the restore button, applied to the purchase button.
                    if (tAnimatePurchase > PURCHASE_ANIMATION_DURATION) tAnimatePurchase = 0;
                    float k = (tAnimatePurchase - PURCHASE_ANIMATION_DURATION / 2);
                    k = k * (255 * 2) / PURCHASE_ANIMATION_DURATION;
                    int a = (int) k;
                    a = Math.abs(a);
                    purchaseButton.setAlpha(a);
                }
            }
        }

		// Staying on this screen.
		return FameMessage.PURCHASE_MENU;
	}

}
