package com.valraren.gamesdk.callback

/**
 * Kết quả chia sẻ lên Facebook.
 */
interface OnPostFacebookListener {
    fun onSuccess(result: String)

    fun onError(error: String)
}
