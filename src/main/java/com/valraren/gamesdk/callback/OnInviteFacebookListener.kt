package com.valraren.gamesdk.callback

/**
 * Kết quả mời bạn bè qua Facebook.
 */
interface OnInviteFacebookListener {
    /**
     * @param requestId mã yêu cầu của Facebook
     * @param count số bạn bè đã được mời
     */
    fun onSuccess(requestId: String?, count: Int)

    fun onError(error: String?)
}
