// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult: what FirebaseInstanceId's task
// gives, the device's token.
package com.google.firebase.iid;

/**
 * Only getToken here; Firebase's result also has getId.
 */
public interface InstanceIdResult {
    String getToken();
}
