package com.gardevia.zipcardscan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Request manager of this app. It hands out {@link AppRequestBuilder} instances and makes sure
 * every applied option is an {@link AppRequestOptions}.
 */
public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide,
                             com.bumptech.glide.manager.Lifecycle lifecycle,
                             com.bumptech.glide.manager.RequestManagerTreeNode requestManagerTreeNode,
                             Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Builds the builder from the inherited fields glide and context, the same objects handed
        // to the constructor.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public AppRequestBuilder<Drawable> load(File file) {
        return (AppRequestBuilder<Drawable>) super.load(file);
    }

    // Wraps foreign options so that only AppRequestOptions are stored
    @Override
    protected void setRequestOptions(RequestOptions toAdd) {
        // Options already of this type are stored as they are; anything else is merged into a
        // fresh AppRequestOptions so the stored options always keep this type.
        if (toAdd instanceof AppRequestOptions) {
            super.setRequestOptions(toAdd);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(toAdd));
        }
    }
}
