/*
 * Stand-in for com.facebook.share.widget.GameRequestDialog (facebook-share 17, which Maven Central
 * does not serve here). Only the members this project calls. As the real dialog (FacebookDialogBase):
 * show() starts FacebookActivity for a result under the GameRequest request code, through an AndroidX
 * activity's result registry with the CallbackManager registered before show() (else a fresh one),
 * and the result (extras "request" and "to[0]", "to[1]", ..., or "error_message") goes to the
 * callback registered on that CallbackManager. Facebook itself cannot be reached here.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.activity.result.ActivityResultRegistryOwner;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.DialogPresenter;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The Facebook game request dialog.
 */
public final class GameRequestDialog {
    private static final String TAG = "GameRequestDialog";

    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode();

    private final Activity activity;

    private CallbackManager callbackManager;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public boolean canShow(GameRequestContent content) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data != null && data.hasExtra("error_message")) {
                    callback.onError(new FacebookException(data.getStringExtra("error_message")));
                } else {
                    List<String> recipients = new ArrayList<String>();
                    while (data != null && data.hasExtra("to[" + recipients.size() + "]")) {
                        recipients.add(data.getStringExtra("to[" + recipients.size() + "]"));
                    }
                    callback.onSuccess(new Result(data == null ? null : data.getStringExtra("request"), recipients));
                }
                return true;
            }
        });
    }

    public void show(GameRequestContent content) {
        Log.i(TAG, "show " + content);
        Intent intent = new Intent(activity, FacebookActivity.class);
        if (activity instanceof ActivityResultRegistryOwner) {
            DialogPresenter.startActivityForResultWithAndroidX(
                    ((ActivityResultRegistryOwner) activity).getActivityResultRegistry(), callbackManager, intent, REQUEST_CODE);
        } else {
            activity.startActivityForResult(intent, REQUEST_CODE);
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
