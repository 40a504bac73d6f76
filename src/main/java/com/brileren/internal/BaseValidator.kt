package com.brileren.internal

import android.content.Context
import androidx.annotation.StringRes

/**
 * Một quy tắc kiểm tra nội dung ô nhập. errorMessage là chuỗi lỗi hiển thị khi isValid trả về false.
 */
abstract class BaseValidator(context: Context, @StringRes errorMessageRes: Int) {

    val errorMessage: String? = context.getString(errorMessageRes)

    @Throws(RegexpPatternNotSetException::class)
    abstract fun isValid(text: String): Boolean
}
