/*
 * Stand-in for com.appsflyer.AppsFlyerConversionListener (AppsFlyer SDK, which Maven Central does
 * not serve here). The four callbacks the project's listener overrides.
 */
package com.appsflyer;

import java.util.Map;

/**
 * Receives install conversion and app-open attribution data.
 */
public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
