package com.brileren.internal

/**
 * The amounts a payment method offers in one currency.
 */
class PaymentOption {
    var amounts: List<PaymentAmount>? = null
    var currency: String? = null
}
