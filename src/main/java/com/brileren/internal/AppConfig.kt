/*
 * Holds process-wide settings as mutable fields of one object. ConfigParser overwrites them, and
 * until it does they keep these zero, empty or null defaults.
 */
package com.brileren.internal

object AppConfig {
    var showLog: Boolean = false
    var serviceId: Long = 0
    var language: String = ""
    var ipClient: String = ""
    var minVersionAndroid: Int = 0
    var enableITOXI: Int = 0
    var loginMethods: ArrayList<String>? = null
    var registerMethods: ArrayList<String>? = null
    var gameCurrency: GameCurrency? = null
    var paymentMethods: List<PaymentMethod>? = null

    var enablePlayTime: Int = 0
}
