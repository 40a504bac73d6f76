/*
 * Stand-in for the channel framework com.sybevio.app.sdk.framework (outside code that is not
 * served anywhere). Only the members PoolProxyChannel uses, plus what a host needs to fill them.
 */
package com.sybevio.app.sdk.framework;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a form to the backend on a background thread and answers on the main thread. A reply
 * counts as success when it is JSON with "status": true; otherwise its "message" (or the error)
 * is the failure.
 */
final class PoolHttp {

    interface Callback {
        void onSuccess(JSONObject response);

        void onFailed(String msg);
    }

    private PoolHttp() {
    }

    static void post(final String url, final Map<String, String> params, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                String error;
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    int code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            bytes.write(buffer, 0, n);
                        }
                        in.close();
                    }
                    connection.disconnect();
                    String text = bytes.toString("UTF-8");
                    PoolSdkLog.logInfo("POST " + url + " -> " + code + " " + text);
                    JSONObject json = new JSONObject(text);
                    if (json.optBoolean("status")) {
                        response = json;
                        error = null;
                    } else {
                        error = json.optString("message", "HTTP " + code);
                    }
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final JSONObject result = response;
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            PoolSdkLog.logError("POST " + url + " failed: " + failure);
                            callback.onFailed(failure);
                        }
                    }
                });
            }
        }).start();
    }
}
