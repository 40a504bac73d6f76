/*
 * Lazily creates the shared ApiService on first access and exposes ApiService's static request
 * queue.
 */
package com.brileren.internal;

import com.android.volley.RequestQueue;

public abstract class VolleyManager {
    public static ApiService getInstance() {
        if (ApiService.instance == null) {
            synchronized (ApiService.class) {
                if (ApiService.instance == null) {
                    ApiService.instance = new ApiService();
                }
            }
        }
        return ApiService.instance;
    }

    public static RequestQueue getRequestQueue() {
        // Returns the field as it is, without creating ApiService or checking for null.
        return ApiService.requestQueue;
    }
}
