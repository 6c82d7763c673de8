package com.gardevia.zipcardscan.util;

import android.content.Context;

import com.c.a.e_2;

/**
 * Static entry point that returns the app's request manager for a context.
 */
public final class RequestManagers {

    /**
     * Casts whatever e_2.b returns for this context, so it fails with ClassCastException unless
     * that manager is an AppRequestManager.
     */
    public static AppRequestManager getRequestManager(Context context) {
        return (AppRequestManager) e_2.b(context);
    }
}
