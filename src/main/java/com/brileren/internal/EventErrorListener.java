/*
 * Volley error callback that builds the error's string form and then does nothing with it.
 */
package com.brileren.internal;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class EventErrorListener implements Response.ErrorListener {
    @Override
    public final void onErrorResponse(VolleyError error) {
        error.toString();
    }
}
