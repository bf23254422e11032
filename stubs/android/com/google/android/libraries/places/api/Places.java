// Stands in for the Places SDK's com.google.android.libraries.places.api.Places.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static Context context;

    /** Keeps the application context; the key is not needed by the replacement server. */
    public static void initialize(Context context, String apiKey) {
        Places.context = context.getApplicationContext();
    }

    public static PlacesClient createClient(Context context) {
        if (Places.context == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient(context.getApplicationContext());
    }
}
