/*
 * Click listener interface that restates the single onClick method.
 */
package com.brileren.internal;

import android.view.View;

public interface ViewClickHandler extends View.OnClickListener {

    void onClick(View view);
}
