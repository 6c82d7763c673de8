// Stand-in for Fabric's io.fabric.sdk.android.Fabric: starts the kits once per process; as no
// Fabric server can be had, starting one is logging its name.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                Log.i("Fabric", "Started " + kit.getClass().getName());
            }
        }
        return singleton;
    }
}
