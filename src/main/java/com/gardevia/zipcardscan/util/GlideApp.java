package com.gardevia.zipcardscan.util;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Static entry point that returns the app's request manager for a context.
 */
public final class GlideApp {

    /**
     * Casts whatever Glide.with returns for this context; the cast holds because the generated
     * GeneratedAppGlideModuleImpl makes Glide hand out AppRequestManager instances.
     */
    public static AppRequestManager with(Context context) {
        // Glide.with ties the manager to the context's lifecycle, so with an activity context its
        // requests stop when the activity is destroyed.
        return (AppRequestManager) Glide.with(context);
    }
}
