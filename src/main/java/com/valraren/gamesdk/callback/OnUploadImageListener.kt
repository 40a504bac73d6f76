package com.valraren.gamesdk.callback

/**
 * Kết quả tải ảnh lên Server.
 */
interface OnUploadImageListener {
    /**
     * @param url link của ảnh đã tải lên
     */
    fun onSuccess(url: String)

    fun onError()
}
