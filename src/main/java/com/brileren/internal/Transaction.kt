package com.brileren.internal

/**
 * One purchase from the purchase list that is synced after login. purchaseDate is in
 * milliseconds.
 */
class Transaction {
    var productId: String? = null
    var transactionId: String? = null
    var price: Double = 0.0
    var currency: String? = null
    var purchaseDate: Long = 0
}
