// Stand-in for Firebase ML Vision's entry point (com.google.firebase.ml.vision.FirebaseVision; ML
// Vision is not served by any registry): it hands out the on-device text recognizer, which reads
// the text with Tesseract through tess4j.
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

public class FirebaseVision {

    private static FirebaseVision instance;

    private FirebaseVisionTextRecognizer onDeviceTextRecognizer;

    public static synchronized FirebaseVision getInstance() {
        if (instance == null) {
            instance = new FirebaseVision();
        }
        return instance;
    }

    /** One recognizer, shared, so its Tesseract engine and worker thread are made once. */
    public synchronized FirebaseVisionTextRecognizer getOnDeviceTextRecognizer() {
        if (onDeviceTextRecognizer == null) {
            onDeviceTextRecognizer = new FirebaseVisionTextRecognizer();
        }
        return onDeviceTextRecognizer;
    }
}
