// Stand-in for the image module of the Fennera ad network's SDK (the SDK can't be had here). It
// hands every load on to Glide: ImageModule.with(context).load(url or resource id), then
// fitCenter / centerCrop / dontAnimate / transform / listener as in Glide, then into(imageView).
// The listener is adapted to Glide's: GlideException becomes ImageModuleException, Glide's
// DataSource the imgmodule DataSource of the same name, Glide's target is wrapped in a Target.
package com.imgmodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.imgmodule.load.DataSource;
import com.imgmodule.load.engine.ImageModuleException;
import com.imgmodule.request.RequestListener;
import com.imgmodule.request.target.Target;

public final class ImageModule {

    private final RequestManager requestManager;

    private ImageModule(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public static ImageModule with(Context context) {
        return new ImageModule(Glide.with(context));
    }

    public Request load(String url) {
        return new Request(requestManager.load(url));
    }

    public Request load(int resourceId) {
        return new Request(requestManager.load(resourceId));
    }

    /** One image request; each call hands on to the Glide RequestBuilder it wraps. */
    public static final class Request {

        private RequestBuilder<Drawable> builder;

        Request(RequestBuilder<Drawable> builder) {
            this.builder = builder;
        }

        public Request fitCenter() {
            builder = builder.fitCenter();
            return this;
        }

        public Request centerCrop() {
            builder = builder.centerCrop();
            return this;
        }

        public Request dontAnimate() {
            builder = builder.dontAnimate();
            return this;
        }

        public Request transform(Transformation<Bitmap> transformation) {
            builder = builder.transform(transformation);
            return this;
        }

        public Request listener(final RequestListener<Drawable> listener) {
            builder = builder.listener(listener == null ? null : new GlideListener(listener));
            return this;
        }

        public void into(ImageView view) {
            builder.into(view);
        }
    }

    /** Glide's listener calling the imgmodule listener. */
    private static final class GlideListener implements com.bumptech.glide.request.RequestListener<Drawable> {

        private final RequestListener<Drawable> listener;

        GlideListener(RequestListener<Drawable> listener) {
            this.listener = listener;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model,
                                    com.bumptech.glide.request.target.Target<Drawable> target,
                                    boolean isFirstResource) {
            ImageModuleException error = e == null ? null : new ImageModuleException(e.getMessage(), e);
            return listener.onLoadFailed(error, model, new GlideTarget<>(target), isFirstResource);
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model,
                                       com.bumptech.glide.request.target.Target<Drawable> target,
                                       com.bumptech.glide.load.DataSource dataSource,
                                       boolean isFirstResource) {
            DataSource source = dataSource == null ? null : DataSource.valueOf(dataSource.name());
            return listener.onResourceReady(resource, model, new GlideTarget<>(target), source, isFirstResource);
        }
    }

    /** The Target handed to imgmodule listeners: Glide's target, kept as it is. */
    private static final class GlideTarget<R> implements Target<R> {

        final com.bumptech.glide.request.target.Target<R> target;

        GlideTarget(com.bumptech.glide.request.target.Target<R> target) {
            this.target = target;
        }
    }
}
