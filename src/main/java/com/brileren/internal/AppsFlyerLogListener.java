/*
 * Receives AppsFlyer attribution callbacks and writes each key/value pair of app-open attribution
 * data and install conversion data to the debug log under SplayGameSDK.TAG. Both failure callbacks
 * do nothing.
 */
package com.brileren.internal;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.valraren.gamesdk.core.SplayGameSDK;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class AppsFlyerLogListener implements AppsFlyerConversionListener {
    @Override
    public final void onAppOpenAttribution(Map<String, String> map) {
        // A null map is skipped and an empty map writes nothing, so each log line corresponds to
        // exactly one entry.
        if (map != null) {
            ArrayList<Object> list = new ArrayList<Object>(map.size());
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String tag = SplayGameSDK.TAG;
                // For an entry k=v this logs "onAppOpen_attribute: k = v".
                String msg = "onAppOpen_attribute: " + entry.getKey() + " = " + entry.getValue();
                list.add(Log.d(tag, msg));
            }
        }
    }

    @Override
    public final void onAttributionFailure(String error) {
    }

    @Override
    public final void onConversionDataFail(String error) {
    }

    @Override
    public final void onConversionDataSuccess(Map<String, Object> map) {
        if (map != null) {
            ArrayList<Object> list = new ArrayList<Object>(map.size());
            Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String tag = SplayGameSDK.TAG;
                // Values are arbitrary Objects, and concatenation turns them into text, so a null
                // value prints as "null".
                String msg = "onInstallConversionDataLoaded: " + entry.getKey() + " = " + entry.getValue();
                list.add(Log.d(tag, msg));
            }
        }
    }
}
