/*
 * Dialog button listener that dismisses whichever dialog sent the click, if the dialog is not
 * null.
 */
package com.brileren.internal;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
