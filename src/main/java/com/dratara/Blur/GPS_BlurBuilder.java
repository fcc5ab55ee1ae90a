/*
 * Produces a blurred, downscaled copy of a bitmap with RenderScript's intrinsic Gaussian blur. The
 * image is first shrunk to BITMAP_SCALE of its size and blurred into a second bitmap through two
 * allocations. The RenderScript objects are then released before the result returns.
 */
package com.dratara.Blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class GPS_BlurBuilder {
    public static final float BITMAP_SCALE = 0.4f;
    public static final float BLUR_RADIUS = 7.5f;

    public static Bitmap blur(Context context, Bitmap image, float radius) {
        // The new dimensions are rounded to 40% of the original, so a 1000x501 image gives
        // 400x200, and the returned bitmap keeps this smaller size.
        int width = Math.round(image.getWidth() * BITMAP_SCALE);
        int height = Math.round(image.getHeight() * BITMAP_SCALE);
        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));


        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

        // ScriptIntrinsicBlur only accepts radii above 0 and up to 25; other values throw.
        blur.setRadius(radius);
        blur.setInput(tmpIn);
        blur.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        blur.destroy();
        rs.destroy();
        return outputBitmap;
    }
}
