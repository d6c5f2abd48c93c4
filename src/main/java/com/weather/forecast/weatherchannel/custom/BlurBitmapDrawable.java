/*
 * Draws a stored bitmap with a cheap blur: it shrinks the bitmap by a factor that depends on the
 * radius, then scales it back up with filtering. A static helper renders any Drawable into a
 * bitmap that can be passed to the constructor.
 */
package com.weather.forecast.weatherchannel.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

public class BlurBitmapDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float radius = 1.0f;

    public BlurBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public static Bitmap createBitmap(Drawable drawable) {
        // A non-positive intrinsic size means the drawable has none, so the bitmap falls back to
        // 400×200.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 400;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 200;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A radius of 5 or less gives scale 1, which means no blur. A radius of 20 gives scale 4,
        // so a 400×200 bitmap is shrunk to 100×50 before being stretched back.
        float scale = Math.max(1.0f, radius / 5.0f);
        // Each dimension is clamped to at least 1 pixel, because createScaledBitmap rejects zero
        // sizes.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width / scale)), Math.max(1, Math.round(height / scale)), true);
        canvas.drawBitmap(Bitmap.createScaledBitmap(small, width, height, true), 0, 0, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
