/*
 * Runs a PurchaseMenu on a thread of its own once the surface has a size. surfaceChanged stops any
 * running thread, sizes and loads the menu, makes a new frame bitmap, then starts a thread.
 * Touches arrive on the UI thread and pass to the game thread through two fields guarded by the
 * view's lock. Each frame the menu updates and draws into the bitmap, which is then copied onto
 * the surface. A START_MENU answer ends the loop and finishes the activity.
 */
package com.pelnerel.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelnerel.auxiliary.FameMessage;
import com.pelnerel.navigation.PurchaseMenu;
import com.pelnerel.physics.graphics.FameSpaceVizualization;

/**
 * Runs a menu on a game thread: each frame updates it with the time and the last touch, draws it
 * into FameSpaceVizualization.mainBMP and puts that on the surface.
 */
public class FameSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private static final long FRAME_DURATION = 16;
    // Handed to update when nothing was touched since the last frame: a point off the screen.
    private static final float NO_TOUCH = -1;

    /**
     * The surface's size in pixels, read through getFameX and getFameY. Both are zero until the
     * first surfaceChanged.
     */
    private static int fameX = 0;
    private static int fameY = 0;

    private final Activity activity;
    private final PurchaseMenu menu;

    private Thread gameThread = null;
    // Draws into FameSpaceVizualization.mainBMP; made with the bitmap, not once a frame.
    private Canvas frameCanvas = null;
    /**
     * volatile so that the loop in run sees the false that stopGame writes on another thread.
     */
    private volatile boolean running = false;
    private float touchX = NO_TOUCH;
    private float touchY = NO_TOUCH;

    public FameSurfaceView(Activity activity, PurchaseMenu menu) {
        super(activity);
        this.activity = activity;
        this.menu = menu;
        getHolder().addCallback(this);
    }

    public static int getFameX() {
        return fameX;
    }

    public static int getFameY() {
        return fameY;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The old thread is joined first, so it never draws into a bitmap or canvas that is being
        // replaced.
        stopGame();

        fameX = width;
        fameY = height;
        menu.setSize(width, height);
        menu.load();
        FameSpaceVizualization.mainBMP = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frameCanvas = new Canvas(FameSpaceVizualization.mainBMP);

        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopGame();
        menu.free();
    }

    private void stopGame() {
        running = false;
        // The check keeps the game thread from joining itself, which would never return.
        if (gameThread != null && gameThread != Thread.currentThread()) {
            try {
                gameThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        gameThread = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only presses count; a move or a release leaves the stored point as it was.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            synchronized (this) {
                touchX = event.getX();
                touchY = event.getY();
            }
        }
        return true;
    }

    @Override
    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            float x, y;
            // Reading and clearing the point under the lock hands the latest press to one frame
            // only, and later frames get NO_TOUCH until another press.
            synchronized (this) {
                x = touchX;
                y = touchY;
                touchX = NO_TOUCH;
                touchY = NO_TOUCH;
            }
            // dt is the wall time since the last frame, so the first frame gets about 0 and later
            // frames include the 16 ms sleep.
            FameMessage message = menu.update(now - last, x, y);
            last = now;

            menu.draw(frameCanvas);
            Canvas canvas = getHolder().lockCanvas();
            // lockCanvas gives null when the surface isn't ready; that frame is then drawn into
            // the bitmap but not shown.
            if (canvas != null) {
                canvas.drawBitmap(FameSpaceVizualization.mainBMP, 0, 0, null);
                getHolder().unlockCanvasAndPost(canvas);
            }

            if (message == FameMessage.START_MENU) {
                running = false;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.finish();
                    }
                });
                return;
            }

            try {
                Thread.sleep(FRAME_DURATION);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
