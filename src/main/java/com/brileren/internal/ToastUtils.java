/*
 * Shows a toast whose text comes from a string resource.
 */
package com.brileren.internal;

import android.content.Context;
import android.widget.Toast;

public abstract class ToastUtils {
    /**
     * The text is resolved through messageContext, but the toast is shown through displayContext.
     */
    public static void showToast(Context messageContext, int resId, Context displayContext, int duration) {
        Toast.makeText(displayContext, messageContext.getString(resId), duration).show();
    }
}
