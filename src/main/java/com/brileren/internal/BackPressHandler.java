/*
 * Back-press callback that is created enabled; while it is registered it takes each back press and
 * does nothing, so default back handling does not run.
 */
package com.brileren.internal;

import androidx.activity.OnBackPressedCallback;

public final class BackPressHandler extends OnBackPressedCallback {
    public final UpdateInfoDialogFragment owner;

    public BackPressHandler(UpdateInfoDialogFragment owner) {
        super(true);
        this.owner = owner;
    }

    @Override
    public final void handleOnBackPressed() {
    }
}
