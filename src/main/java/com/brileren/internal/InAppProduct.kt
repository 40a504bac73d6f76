package com.brileren.internal

/**
 * A Google Play product from the in-app product list.
 */
class InAppProduct {
    var productId: String? = null
    var price: String? = null
    var gameCurrency: Double = 0.0
    var promotion: Double = 0.0
}
