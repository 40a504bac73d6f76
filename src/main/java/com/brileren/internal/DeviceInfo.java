/*
 * Static lookup data built once at class load: a device description, event names mapped to numeric
 * codes, and language codes mapped to each language's own name.
 */
package com.brileren.internal;

import android.os.Build;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public abstract class DeviceInfo {
    /**
     * Joins manufacturer, model and OS release with spaces; for example, maker "Maker", model "M1"
     * and release "13" give "Maker M1 13".
     */
    public static final String deviceInfo = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
    
    /**
     * Each code is a distinct power of two, so OR-ing codes gives a unique value; for example,
     * start|click = 1|4 = 5.
     */
    public static final Map<String, Integer> eventCodes = MapsKt.mapOf(
        TuplesKt.to("ta_app_start", 1),
        TuplesKt.to("ta_app_end", 2),
        TuplesKt.to("ta_app_view", 8),
        TuplesKt.to("ta_app_click", 4),
        TuplesKt.to("ta_app_crash", 16),
        TuplesKt.to("ta_app_install", 32)
    );
    
    /**
     * A raw Map whose keys include "in", the code Java's Locale uses for Indonesian.
     */
    public static final Map languageNames = MapsKt.mapOf(
        TuplesKt.to("km", "ភាសាខ្មែរ"),
        TuplesKt.to("vi", "Tiếng Việt"),
        TuplesKt.to("en", "English"),
        TuplesKt.to("th", "ภาษาไทย"),
        TuplesKt.to("in", "Bahasa Indonesia"),
        TuplesKt.to("zh", "中文")
    );

    public static String getDeviceInfo() {
        return deviceInfo;
    }

    public static Map<String, Integer> getEventCodes() {
        return eventCodes;
    }
}
