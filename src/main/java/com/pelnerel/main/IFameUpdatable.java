package com.pelnerel.main;

import com.pelnerel.auxiliary.FameMessage;

public interface IFameUpdatable {

    /**
     * Called once a frame. dt is in milliseconds; the input is the touch since the last frame, or
     * a point off the screen when there was none.
     */
    FameMessage update(float dt, float input_x, float input_y);
}
