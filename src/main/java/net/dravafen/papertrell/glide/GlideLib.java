/*
 * Holds one file, a target width and a placeholder, and loadImageInto starts a Glide bitmap load
 * into an ImageView. It calls the listener's start callback at once, then Glide's request listener
 * forwards failure or success to the GlideListener before Glide updates the view.
 */
package net.dravafen.papertrell.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Loads an image file through Glide, scaled to a width, and reports to a GlideListener.
 */
public class GlideLib {

    private Context context;
    private File file;
    private int width;
    private Drawable placeholder;

    public GlideLib(Context context, File file, int width, Drawable placeholder) {
        this.context = context;
        this.file = file;
        this.width = width;
        this.placeholder = placeholder;
    }

    public void loadImageInto(final ImageView imageView, final GlideListener listener) {
        // Called synchronously, before Glide queues the request.
        listener.onLoadingStarted();
        // The override bounds only the width; SIZE_ORIGINAL leaves the height to the image's own
        // size.
        Glide.with(context).asBitmap().load(file)
                .apply(new RequestOptions().override(width, Target.SIZE_ORIGINAL).placeholder(placeholder))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // The ImageView is passed along so the listener can change the view itself
                        // on failure.
                        listener.onLoadingFailed(e, model, target, isFirstResource, imageView);
                        // Returning false leaves Glide to update the target as usual, so the
                        // listener only observes the failure.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        listener.onLoadingComplete(resource, resource.getWidth(), resource.getHeight());
                        // Returning false lets Glide still set the bitmap into the ImageView after
                        // the listener has seen its size.
                        return false;
                    }
                }).into(imageView);
    }
}
