package com.brileren.internal

import android.content.Context

object PreferenceHelperFactory {
    @JvmStatic
    fun getInstance(context: Context): SessionManager? {
        if (SessionManager.instance == null) {
            synchronized(SessionManager::class.java) {
                if (SessionManager.instance == null) {
                    SessionManager.instance = SessionManager()
                    if (SessionManager.instance!!.prefs == null) {
                        SessionManager.instance!!.prefs = EncryptedPreferences(context)
                    }
                    if (SessionManager.instance!!.editor == null) {
                        // The editor is built from prefs, so prefs must be set first.
                        SessionManager.instance!!.editor = EncryptingEditor()
                    }
                }
            }
        }
        return SessionManager.instance
    }
}
