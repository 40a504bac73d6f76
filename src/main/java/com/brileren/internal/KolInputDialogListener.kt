package com.brileren.internal

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.splay.R

/**
 * Nút "OK" của dialog nhập mã KOL: gửi mã đã nhập. Dialog vẫn mở cho tới khi gửi mã thành công
 * (onSendDataKOLSuccess đóng nó).
 */
class KolInputDialogListener(private val sdk: SplayGameSDK) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val alertDialog = dialog as AlertDialog
        val codeView = alertDialog.findViewById<EditText>(R.id.edt_kol_code)
        InputCodeSubmitter(sdk).onAction(codeView, codeView.text.toString(), alertDialog)
    }
}
