/*
 * Makes tinted copies of drawable resources. One form colours the whole image; the other lays a
 * coloured mask over an untinted base. Both go through drawTinted's multiply filter. Every bitmap
 * decoded here is recycled once drawn, and the returned bitmap belongs to the caller.
 */
package com.draratro.seconddisplay.functions.gamepad;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

/**
 * Bitmap helpers of the game pad.
 */
public class DrawingUtility {

    /**
     * Decodes the image and tints it with the color.
     */
    public static Bitmap createBitmapWithColorMask(Resources resources, int color, int resId) {
        Bitmap source = BitmapFactory.decodeResource(resources, resId);
        // A blank bitmap of the source's decoded size, so the tinted image fills it one to one.
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);
        drawTinted(new Canvas(bitmap), source, color);
        // The source is no longer needed once it has been drawn into the new bitmap.
        source.recycle();
        return bitmap;
    }

    /**
     * Decodes the base image and draws over it the mask image tinted with the color.
     */
    public static Bitmap createBitmapWithColorMask(Resources resources, int color, int baseResId,
            int maskResId) {
        Bitmap base = BitmapFactory.decodeResource(resources, baseResId);
        // A mutable copy, since a Canvas can only draw into a mutable bitmap and a decoded one is
        // not; the decoded base is then recycled.
        Bitmap bitmap = base.copy(Bitmap.Config.ARGB_8888, true);
        base.recycle();
        Bitmap mask = BitmapFactory.decodeResource(resources, maskResId);
        // The mask is scaled to the base's full size, whatever its own size.
        drawTinted(new Canvas(bitmap), mask, color);
        mask.recycle();
        return bitmap;
    }

    /**
     * Draws the image over the whole canvas, each pixel multiplied by the color: white becomes
     * the color, and the image's transparency stays.
     */
    private static void drawTinted(Canvas canvas, Bitmap image, int color) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        // A null source rect takes the whole image.
        canvas.drawBitmap(image, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()),
                paint);
    }
}
