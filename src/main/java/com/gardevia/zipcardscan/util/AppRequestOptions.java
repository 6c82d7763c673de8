package com.gardevia.zipcardscan.util;

import android.graphics.Bitmap;

import com.c.a.i_2;

/**
 * Request options of this app. Every option method returns this type so calls can be chained.
 */
public final class AppRequestOptions extends com.c.a.g.g implements Cloneable {

    /**
     * Routes the base merge through withOptions so the merged result stays typed as
     * AppRequestOptions.
     */
    @Override
    public com.c.a.g.g a(com.c.a.g.g options) {
        return withOptions(options);
    }

    /**
     * Delegates to a(), so cloning yields an AppRequestOptions through the same path as the base
     * copy.
     */
    @Override
    public Object clone() {
        return a();
    }

    /**
     * Each override below only narrows the return type of the base call; the cast holds because
     * the base methods return this same object or a copy of it.
     */
    @Override
    public final AppRequestOptions a(float value) {
        return (AppRequestOptions) super.a(value);
    }

    @Override
    public final AppRequestOptions a(boolean flag) {
        return (AppRequestOptions) super.a(flag);
    }

    @Override
    public final AppRequestOptions b(com.c.a.c.b.i option) {
        return (AppRequestOptions) super.b(option);
    }

    @Override
    public final AppRequestOptions a(i_2 option) {
        return (AppRequestOptions) super.a(option);
    }

    @Override
    public final AppRequestOptions b(boolean flag) {
        return (AppRequestOptions) super.b(flag);
    }

    @Override
    public final AppRequestOptions a(int width, int height) {
        return (AppRequestOptions) super.a(width, height);
    }

    @Override
    public final AppRequestOptions b(com.c.a.c.h option) {
        return (AppRequestOptions) super.b(option);
    }

    @Override
    public final AppRequestOptions a() {
        return (AppRequestOptions) super.a();
    }

    @Override
    public final <T> AppRequestOptions a(com.c.a.c.i<T> key, T value) {
        return (AppRequestOptions) super.a(key, value);
    }

    @Override
    public final AppRequestOptions b(Class<?> type) {
        return (AppRequestOptions) super.b(type);
    }

    @Override
    public final AppRequestOptions a(com.c.a.c.d.a.j option) {
        return (AppRequestOptions) super.a(option);
    }

    @Override
    public final AppRequestOptions d() {
        return (AppRequestOptions) super.d();
    }

    @Override
    public final AppRequestOptions e() {
        return (AppRequestOptions) super.e();
    }

    @Override
    public final AppRequestOptions f() {
        return (AppRequestOptions) super.f();
    }

    @Override
    public final AppRequestOptions a(com.c.a.c.m<Bitmap> option) {
        return (AppRequestOptions) super.a(option);
    }

    /**
     * Named merge entry point; the manager uses it to wrap options of the plain base type.
     */
    public final AppRequestOptions withOptions(com.c.a.g.g options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public final AppRequestOptions g() {
        return (AppRequestOptions) super.g();
    }

    @Override
    public final AppRequestOptions h() {
        return (AppRequestOptions) super.h();
    }
}
