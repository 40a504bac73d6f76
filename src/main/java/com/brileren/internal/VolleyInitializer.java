/*
 * Creates the Volley singleton lazily and gives access to its request queue.
 */
package com.brileren.internal;

import android.content.Context;

import com.android.volley.RequestQueue;

public abstract class VolleyInitializer {
    public static void initialize(Context context) {
        // The outer test skips locking once the instance exists; the inner test stops two threads
        // that both saw null from each building one.
        if (ImageLoaderSingleton.instance == null) {
            synchronized (ImageLoaderSingleton.class) {
                if (ImageLoaderSingleton.instance == null) {
                    ImageLoaderSingleton.instance = new ImageLoaderSingleton(context);
                }
            }
        }
    }

    public static RequestQueue getRequestQueue() {
        RequestQueue requestQueue = ImageLoaderSingleton.requestQueue;
        if (requestQueue != null) {
            return requestQueue;
        }
        // Thrown until initialize has created the singleton, so initialize must be called first.
        throw new IllegalStateException("RequestQueue not initialized");
    }
}
