package com.pelnerel.auxiliary;

/**
 * What a screen's update asks for: the screen to show next.
 */
public enum FameMessage {
    START_MENU,
    PURCHASE_MENU
}
