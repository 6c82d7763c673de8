/*
 * Subclass of Glide's RequestOptions whose overrides each call the base method and cast the result
 * to AppRequestOptions, so chained option calls keep this type. The cast holds because the base
 * methods hand back this object or a clone of it, and Object.clone keeps the runtime class.
 * AppRequestManager relies on apply to turn plain RequestOptions into this type before storing
 * them.
 */
package com.gardevia.zipcardscan.util;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options of this app. Every option method returns this type so calls can be chained.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Narrows the base copy's type, so cloning yields an AppRequestOptions.
     */
    @Override
    public final AppRequestOptions clone() {
        // Object.clone inside the base copy creates an instance of the runtime class, so the copy
        // is already an AppRequestOptions.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public final AppRequestOptions sizeMultiplier(float value) {
        return (AppRequestOptions) super.sizeMultiplier(value);
    }

    @Override
    public final AppRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (AppRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public final AppRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy option) {
        return (AppRequestOptions) super.diskCacheStrategy(option);
    }

    @Override
    public final AppRequestOptions priority(Priority option) {
        return (AppRequestOptions) super.priority(option);
    }

    @Override
    public final AppRequestOptions skipMemoryCache(boolean flag) {
        return (AppRequestOptions) super.skipMemoryCache(flag);
    }

    /**
     * Sets a fixed target size in pixels instead of taking the size from the target view.
     */
    @Override
    public final AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public final AppRequestOptions signature(com.bumptech.glide.load.Key option) {
        return (AppRequestOptions) super.signature(option);
    }

    @Override
    public final <T> AppRequestOptions set(com.bumptech.glide.load.Option<T> key, T value) {
        // Generic over the option's value type, so key and value must agree at compile time.
        return (AppRequestOptions) super.set(key, value);
    }

    @Override
    public final AppRequestOptions decode(Class<?> type) {
        return (AppRequestOptions) super.decode(type);
    }

    @Override
    public final AppRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy option) {
        return (AppRequestOptions) super.downsample(option);
    }

    /**
     * The optional transforms apply only to resource types Glide can transform, skipping others
     * instead of failing.
     */
    @Override
    public final AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public final AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    @Override
    public final AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    public final AppRequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap> option) {
        return (AppRequestOptions) super.transform(option);
    }

    /**
     * The manager uses it to wrap options of the plain base type.
     */
    @Override
    public final AppRequestOptions apply(RequestOptions options) {
        // Merges the argument's settings into this object; called on a fresh instance, as the
        // manager does, it yields a subclass copy of the argument's settings.
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public final AppRequestOptions lock() {
        // After lock, further changes throw unless autoClone was called, in which case each change
        // works on a clone, which is why clone must return this type.
        return (AppRequestOptions) super.lock();
    }

    @Override
    public final AppRequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }
}
