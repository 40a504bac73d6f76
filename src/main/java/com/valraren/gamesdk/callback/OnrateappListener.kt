package com.valraren.gamesdk.callback

/**
 * Kết quả đánh giá ứng dụng.
 */
interface OnrateappListener {
    fun onSuccess(result: String)

    fun onError(error: String)
}
