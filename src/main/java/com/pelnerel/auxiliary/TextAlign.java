/*
 * How FameText places text: TOP or BOTTOM vertically, LEFT or CENTER horizontally.
 */
package com.pelnerel.auxiliary;

public enum TextAlign {
    TOP,
    BOTTOM,
    LEFT,
    CENTER
}
