package com.brileren.internal

import android.content.Context

object PreferenceHelperFactory {
    @JvmStatic
    fun getInstance(context: Context): PrefsManager? {
        if (PrefsManager.instance == null) {
            synchronized(PrefsManager::class.java) {
                if (PrefsManager.instance == null) {
                    PrefsManager.instance = PrefsManager()
                    if (PrefsManager.instance!!.prefs == null) {
                        PrefsManager.instance!!.prefs = EncryptedPreferences(context)
                    }
                    if (PrefsManager.instance!!.editor == null) {
                        // The editor is built from prefs, so prefs must be set first.
                        PrefsManager.instance!!.editor = PrefsManager.instance!!.prefs!!.EncryptingEditor()
                    }
                }
            }
        }
        return PrefsManager.instance
    }
}
