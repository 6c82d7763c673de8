package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

class b_2 extends RequestHandler {

    private static final int a = "file:///android_asset/".length();
    private final Object c = new Object();
    private final Context b_5;
    private AssetManager d_3;

    b_2(Context context) {
        this.b_5 = context;
    }

    static String b(Request data) {
        return data.uri.toString().substring(a);
    }

    /**
     * Accepts only file URIs whose first path segment is android_asset.
     */
    @Override
    public boolean canHandleRequest(Request data) {
        Uri uri = data.uri;
        return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty()
                && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override
    public RequestHandler.Result load(Request data, int networkPolicy) throws IOException {
        // The asset manager is fetched lazily, once, under the lock.
        if (d_3 == null) {
            synchronized (c) {
                if (d_3 == null) {
                    d_3 = b_5.getAssets();
                }
            }
        }

        // Opens the asset by its prefix-stripped path and reports the result as loaded from DISK.
        okio.Source source = okio.Okio.source(d_3.open(b(data)));
        return new RequestHandler.Result(source, Picasso.LoadedFrom.DISK);
    }
}
