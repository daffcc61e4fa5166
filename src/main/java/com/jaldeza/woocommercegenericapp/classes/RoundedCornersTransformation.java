/*
 * Picasso transformation that copies the source bitmap into a new ARGB_8888 bitmap of the same
 * size, drawn through a clamped BitmapShader as an anti-aliased rounded rectangle, then recycles
 * the source.
 */
package com.jaldeza.woocommercegenericapp.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

// Draws the bitmap with rounded corners; radius and margin are fixed at 10 and 0
public final class RoundedCornersTransformation implements Transformation {

    private final int margin;
    private final int radius;

    public RoundedCornersTransformation(final int radius, final int margin) {
        this.radius = 10;
        this.margin = 0;
    }

    @Override
    public String key() {
        // Picasso uses this string in its cache key; being constant, every instance produces the
        // same key.
        return "rounded";
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        final Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // With margin 0 a 200x100 source fills RectF(0, 0, 200, 100), with both corner radii 10.
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

        // Picasso expects the input to be recycled when a different bitmap is returned, and the
        // check avoids recycling the returned one.
        if (source != output) {
            source.recycle();
        }

        return output;
    }
}
