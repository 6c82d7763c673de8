// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics: the kit handed to Fabric.with;
// crash reports can't be sent anywhere here.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty, unlike the real kit, which has static log and logException.
 */
public class Crashlytics extends Kit {
}
