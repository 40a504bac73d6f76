package com.brileren.internal

/**
 * Loads the SDK's configuration from the server at configURL.
 */
interface AppConfigFetcher {
    fun fetchAppConfig(configURL: String?)
}
