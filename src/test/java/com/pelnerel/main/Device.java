package com.pelnerel.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.pelnerel.drawem.billing.helper.StoreForTests;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Plays the device's part for FameActivity under Robolectric: starts it, gives its surface a size
 * through the holder's callbacks, touches the surface and ends the surface after the test.
 */
public class Device extends ExternalResource {
    public static final int WIDTH = 1080;
    public static final int HEIGHT = 1920;

    public FameActivity activity;
    public FameSurfaceView view;

    @Override
    protected void before() {
        StoreForTests.reset();
    }

    @Override
    protected void after() {
        stop();
    }

    /** Ends the surface, which stops the game thread after its frame. */
    public void stop() {
        if (view != null) {
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceDestroyed(view.getHolder());
            }
        }
    }

    /** Starts FameActivity, sizes its surface and runs the game until the price has arrived. */
    public void start() throws Exception {
        activity = Robolectric.buildActivity(FameActivity.class).setup().get();
        view = (FameSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
            callback.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        }
        waitUntil(() -> {
            Object price = menu("famePrice", "text");
            return !"...".equals(price) && !"".equals(price);
        });
    }

    /** Touches the point (x, y) of the menu's virtual 1000 x 1000 layout. */
    public void touch(int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * WIDTH / 1000f, y * HEIGHT / 1000f, 0));
    }

    /** A field of the menu on the surface, or of a field of it. */
    public Object menu(String... names) throws Exception {
        Object value = field(view, "menu");
        for (String name : names) value = field(value, name);
        return value;
    }

    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    public static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    /** Lets the game thread and the main looper run until the condition holds, for 10 s at most. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }
}
