package com.valraren.gamesdk.billingv3

/**
 * Phần còn dùng của bộ trợ giúp thanh toán Google Play (In-app Billing v3): mô tả mã phản hồi.
 */
object IabHelper {

    // Mã lỗi của chính bộ trợ giúp, từ -1001 trở xuống
    const val IABHELPER_ERROR_BASE = -1000

    /**
     * Mô tả dạng "mã:chữ" cho mã phản hồi của Google Play (0..8) hay của bộ trợ giúp
     * (-1001..-1010), ví dụ 1 cho "1:User Canceled". Mã khác cho "mã:Unknown".
     */
    @JvmStatic
    fun getResponseDesc(code: Int): String {
        val iabMsgs = ("0:OK/1:User Canceled/2:Unknown/" +
                "3:Billing Unavailable/4:Item unavailable/" +
                "5:Developer Error/6:Error/7:Item Already Owned/" +
                "8:Item not owned").split("/")
        val iabHelperMsgs = ("0:OK/-1001:Remote exception during initialization/" +
                "-1002:Bad response received/" +
                "-1003:Purchase signature verification failed/" +
                "-1004:Send intent failed/" +
                "-1005:User cancelled/" +
                "-1006:Unknown purchase response/" +
                "-1007:Missing token/" +
                "-1008:Unknown error/" +
                "-1009:Subscriptions not available/" +
                "-1010:Invalid consumption attempt").split("/")

        return if (code <= IABHELPER_ERROR_BASE) {
            val index = IABHELPER_ERROR_BASE - code
            if (index < iabHelperMsgs.size) iabHelperMsgs[index] else "$code:Unknown IAB Helper Error"
        } else if (code < 0 || code >= iabMsgs.size) {
            "$code:Unknown"
        } else {
            iabMsgs[code]
        }
    }
}
