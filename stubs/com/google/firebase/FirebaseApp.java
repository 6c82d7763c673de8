// Stand-in for Firebase's com.google.firebase.FirebaseApp (firebase-common): there is no Firebase
// project here, so initializing makes the one app instance and nothing more.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
