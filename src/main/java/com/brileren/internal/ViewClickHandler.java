package com.brileren.internal;

import android.view.View;

public interface ViewClickHandler {
    void onClick(View view);
}
