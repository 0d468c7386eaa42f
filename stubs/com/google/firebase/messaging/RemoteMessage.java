/*
 * Stand-in for Firebase's remote message (no push server is reached): it carries the message's
 * data map, read with getData().
 */
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    public final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
