/*
 * Callback that receives a view, a string and the AlertDialog involved.
 */
package com.brileren.internal;

import android.app.AlertDialog;
import android.view.View;

public interface DialogActionListener {
    void onAction(View view, String str, AlertDialog alertDialog);
}
