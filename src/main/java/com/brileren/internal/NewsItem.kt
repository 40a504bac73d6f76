package com.brileren.internal

/**
 * One news or event entry of the in-game news lists. timestamp is in seconds.
 */
class NewsItem {
    @JvmField
    var id: Int = 0
    @JvmField
    var title: String? = null
    @JvmField
    var imageUrl: String? = null
    @JvmField
    var timestamp: Long = 0
}
