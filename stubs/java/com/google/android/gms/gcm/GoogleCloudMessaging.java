/*
 * Plain stand-in for Google Play services' client library (com.google.android.gms), which only talks
 * to the Play services app that no machine here has. Only the members that the app calls.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /** Answers a new registration token. */
    public String register(String... senderIds) throws IOException {
        return UUID.randomUUID().toString();
    }
}
