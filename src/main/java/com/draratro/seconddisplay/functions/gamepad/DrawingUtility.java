package com.draratro.seconddisplay.functions.gamepad;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Bitmap helpers of the game pad.
 */
public class DrawingUtility {

    /**
     * Decodes the image and tints it with the color.
     */
    public static Bitmap createBitmapWithColorMask(Resources resources, int color, int resId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Decodes the base image and draws over it the mask image tinted with the color.
     */
    public static Bitmap createBitmapWithColorMask(Resources resources, int color, int baseResId,
            int maskResId) {
        throw new UnsupportedOperationException();
    }
}
