package com.gardevia.zipcardscan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.c.a.e_2;

import java.io.File;

/**
 * Request manager of this app. It hands out {@link AppRequestBuilder} instances and makes sure
 * every applied option is an {@link AppRequestOptions}.
 */
public class AppRequestManager extends com.c.a.l {

    /**
     * Both base entry points are redirected to the typed methods so callers of the base API still
     * get AppRequestBuilder instances.
     */
    @Override
    public com.c.a.k a(File file) {
        return loadFile(file);
    }

    @Override
    public com.c.a.k a(Class c) {
        return asResource(c);
    }

    public AppRequestManager(e_2 glide,
                             com.c.a.d.h lifecycle,
                             com.c.a.d.m requestManagerTreeNode,
                             Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    public <ResourceType> AppRequestBuilder<ResourceType> asResource(Class<ResourceType> resourceClass) {
        // Builds the builder from the inherited fields a and b, the same objects handed to the
        // constructor.
        return new AppRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public AppRequestBuilder<Bitmap> f() {
        return (AppRequestBuilder<Bitmap>) super.f();
    }

    @Override
    public AppRequestBuilder<Drawable> g() {
        return (AppRequestBuilder<Drawable>) super.g();
    }

    /**
     * Calls super.a(file) directly; calling this.a(file) would loop back here through the override
     * above.
     */
    public AppRequestBuilder<Drawable> loadFile(File file) {
        return (AppRequestBuilder<Drawable>) super.a(file);
    }

    // Wraps foreign options so that only AppRequestOptions are stored
    @Override
    protected void a(com.c.a.g.g toAdd) {
        // Options already of this type are stored as they are; anything else is merged into a
        // fresh AppRequestOptions so the stored options always keep this type.
        if (toAdd instanceof AppRequestOptions) {
            super.a(toAdd);
        } else {
            super.a(new AppRequestOptions().withOptions(toAdd));
        }
    }
}
