/*
 * Sets up Volley on construction by storing a new request queue in a static field and building an
 * image loader over a PNG disk cache.
 */
package com.brileren.internal;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public final class ImageLoaderSingleton {
    public static ImageLoaderSingleton instance;
    public static RequestQueue requestQueue;
    public static final Bitmap.CompressFormat imageFormat = Bitmap.CompressFormat.PNG;

    public ImageLoaderSingleton(Context context) {
        // This is static, so each construction replaces the queue that
        // VolleyInitializer.getRequestQueue returns; initialize builds it at most once.
        requestQueue = Volley.newRequestQueue(context);
        new ImageLoader(requestQueue, new BitmapDiskCache(context, imageFormat));
    }
}
