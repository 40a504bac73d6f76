package com.brileren.internal

/**
 * One row of a ranking list. rank is zero-based.
 */
class RankingItem {
    var rank: Int = 0
    var server: String? = null
    var name: String? = null
    var score: Long = 0
    var cap: Int = 0
    var vip: String? = null
}
