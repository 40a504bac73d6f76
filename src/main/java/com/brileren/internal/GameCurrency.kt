package com.brileren.internal

/**
 * The game's currency from the config's "gameCurrency" object.
 */
class GameCurrency {
    var type: String? = null
    var data: String? = null
}
