package com.pelnerel.physics.graphics;

import android.graphics.Bitmap;

public class FameSpaceVizualization {

    // The bitmap that the current frame is drawn into, at the surface's size.
    public static Bitmap mainBMP = null;
}
