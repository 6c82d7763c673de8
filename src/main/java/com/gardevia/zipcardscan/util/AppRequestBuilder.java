package com.gardevia.zipcardscan.util;

import android.content.Context;
import android.net.Uri;

import com.c.a.e_2;

import java.io.File;

/**
 * Request builder of this app. Every method returns this type so calls can be chained.
 *
 * @param <TranscodeType>  Resource class
 */
public class AppRequestBuilder<TranscodeType> extends com.c.a.k<TranscodeType> implements Cloneable {

    /**
     * Delegates to b(), so a clone keeps the AppRequestBuilder type and can still be chained.
     */
    @Override
    public Object clone() {
        return b();
    }

    /**
     * Package-private so builders come from AppRequestManager.asResource, which passes its own
     * fields a and b.
     */
    AppRequestBuilder(e_2 glide, com.c.a.l requestManager, Class<TranscodeType> transcodeClass,
                      Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Overrides below only narrow the return type so chained calls keep AppRequestBuilder;
     * behaviour is the base class's.
     */
    @Override
    public AppRequestBuilder<TranscodeType> a(com.c.a.g.g options) {
        return (AppRequestBuilder<TranscodeType>) super.a(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(com.c.a.g.f<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.a(listener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> b(com.c.a.g.f<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.b(listener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.a(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.a(uri);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(File file) {
        return (AppRequestBuilder<TranscodeType>) super.a(file);
    }

    @Override
    public AppRequestBuilder<TranscodeType> b() {
        return (AppRequestBuilder<TranscodeType>) super.b();
    }
}
