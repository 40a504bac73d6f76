/*
 * Lazily builds the single SessionManager with double-checked locking on the SessionManager class,
 * and the inner check stops two threads that both saw null from creating two managers. The manager
 * gets EncryptedPreferences for the given context and an EncryptingEditor before it is stored.
 * Later calls return the stored manager and ignore their context.
 */
package com.brileren.internal

import android.content.Context

object PreferenceHelperFactory {
    @JvmStatic
    fun getInstance(context: Context): SessionManager? {
        if (SessionManager.instance == null) {
            synchronized(SessionManager::class.java) {
                if (SessionManager.instance == null) {
                    val manager = SessionManager()
                    if (manager.prefs == null) {
                        manager.prefs = EncryptedPreferences(context)
                    }
                    if (manager.editor == null) {
                        manager.editor = EncryptingEditor()
                    }
                    // Published only once prefs and editor are set.
                    SessionManager.instance = manager
                }
            }
        }
        return SessionManager.instance
    }
}
