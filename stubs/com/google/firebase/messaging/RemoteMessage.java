// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage: a push and
// its data map. Made from a data map by whoever delivers the push (the host).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
