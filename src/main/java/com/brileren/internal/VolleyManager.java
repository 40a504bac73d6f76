package com.brileren.internal;

import com.android.volley.RequestQueue;

import kotlin.Unit;

public abstract class VolleyManager {
    public static ApiService getInstance() {
        if (ApiService.instance == null) {
            synchronized (ApiService.class) {
                if (ApiService.instance == null) {
                    ApiService.instance = new ApiService();
                }
                Unit unit = Unit.INSTANCE;
            }
        }
        ApiService apiService = ApiService.instance;
        return apiService;
    }

    public static RequestQueue getRequestQueue() {
        return ApiService.requestQueue;
    }
}
