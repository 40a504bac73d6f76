/*
 * Stand-in for the channel framework com.sybevio.app.sdk.framework (outside code that is not
 * served anywhere). Only the members PoolProxyChannel uses, plus what a host needs to fill them.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates an order with the backend: posts uid, amount, productName and custom to the given URL.
 * The reply's "data" holds "queryId" and "products" (keyed by store product id, each with
 * "amount" and "name").
 */
public class PoolPayCreateOrder {
    private final PoolPayInfo payInfo;
    private final String uid;
    private final String url;

    public PoolPayCreateOrder(PoolPayInfo payInfo, String uid, String url) {
        this.payInfo = payInfo;
        this.uid = uid;
        this.url = url;
    }

    public void createOrder(Activity activity, final PoolPayOrderListener listener) {
        if (url == null) {
            listener.onCreateOrderFailed("createorderurl is not set");
            return;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("uid", uid);
        params.put("amount", payInfo.getAmount());
        params.put("productName", payInfo.getProductName());
        params.put("custom", payInfo.getCustom());
        PoolHttp.post(url, params, new PoolHttp.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    listener.onCreateOrderFailed("no order data");
                    return;
                }
                listener.onCreateOrderSuccess(new PoolPayOrderInfo(data.optString("queryId"), data.optString("products")));
            }

            @Override
            public void onFailed(String msg) {
                listener.onCreateOrderFailed(msg);
            }
        });
    }
}
