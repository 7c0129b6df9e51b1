package com.galtavik.paction;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Crops an image to the largest square centred in it.
 */
public class CropSquareTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
        // Picasso requires the source to be recycled when a new bitmap is returned. An image that
        // is already square comes back as the same bitmap, which must stay alive.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "CropSquareTransformation";
    }
}
