/*
 * Stand-in for com.facebook.share.widget.GameRequestDialog (facebook-share 17, which Maven Central
 * does not serve here). Only the members this project calls. Facebook cannot be reached here:
 * show() logs the request and reports the failure to the registered callback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

/**
 * The Facebook game request dialog.
 */
public final class GameRequestDialog {
    private static final String TAG = "GameRequestDialog";

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public boolean canShow(GameRequestContent content) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        Log.i(TAG, "show " + content);
        if (callback != null) {
            callback.onError(new FacebookException("Facebook game request is not available"));
        }
    }

    /**
     * The request id and the ids of the friends it went to.
     */
    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        public Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
