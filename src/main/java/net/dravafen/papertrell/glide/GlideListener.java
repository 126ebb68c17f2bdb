/*
 * Callbacks GlideLib makes for one load: started before the request, then either failed with
 * Glide's exception and the ImageView, or complete with the bitmap and its size.
 */
package net.dravafen.papertrell.glide;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

/**
 * Callbacks of a GlideLib load.
 */
public interface GlideListener {
    void onLoadingStarted();

    void onLoadingFailed(GlideException failReason, Object imageUri, Target target, boolean isFirstResource, ImageView imageView);

    void onLoadingComplete(Bitmap loadedImage, int imageWidth, int imageHeight);
}
