/*
 * Routes activity lifecycle events into the SplayApplication launch handling. Creation refreshes
 * the launch state, then always passes the activity's intent to handleLaunchIntent with true as
 * the last argument. Resume passes it with false, and only while isLaunchHandled reports false.
 * The other five callbacks do nothing.
 */
package com.brileren.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.valraren.gamesdk.SplayApplication

class ActivityLifecycleTracker(private val application: SplayApplication) : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        SplayApplication.updateLaunchState(application)
        // Once the launch counts as handled, resume refreshes the launch state a second time
        // instead of handling the intent.
        if (!SplayApplication.isLaunchHandled(application)) {
            SplayApplication.handleLaunchIntent(application, activity.intent, activity, false)
        } else {
            SplayApplication.updateLaunchState(application)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        SplayApplication.updateLaunchState(application)
        SplayApplication.handleLaunchIntent(application, activity.intent, activity, true)
    }
}
