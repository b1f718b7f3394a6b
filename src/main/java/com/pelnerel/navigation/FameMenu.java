package com.pelnerel.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A screen of the game. Its size is the surface's size in pixels; setSize runs before the first
 * draw.
 */
public abstract class FameMenu {

    protected Context context;
    protected Bitmap bmp = null;
    protected int xSize = 0;
    protected int ySize = 0;

    public FameMenu(Context context) {
        this.context = context;
    }

    public void setSize(int xSize, int ySize) {
        this.xSize = xSize;
        this.ySize = ySize;
    }

    public abstract void draw(Canvas canvas);

    public abstract Bitmap frameBitmap();
}
