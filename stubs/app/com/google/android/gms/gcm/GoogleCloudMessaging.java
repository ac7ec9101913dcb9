// Stand-in for the push service's client (not served by any registry). register() answers a
// registration id made once for this install and kept in its own preferences; messages arrive
// as broadcasts that the host (a test or the start) sends.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final SharedPreferences store;

    private GoogleCloudMessaging(Context context) {
        store = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("no sender id");
        }
        String id = store.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.edit().putString("registration_id", id).commit();
        }
        return id;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    public void close() {
    }
}
