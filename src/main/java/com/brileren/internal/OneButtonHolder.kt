package com.brileren.internal

/**
 * Callbacks of a one-button [OneButtonDialog] built by [DialogHelper.showDialog].
 */
interface OneButtonHolder {
    /** Called once the dialog's views exist. */
    fun onViewInflated(dialog: OneButtonDialog)

    /** Called when the dialog's only button is pressed. */
    fun onAction1Clicked(dialog: OneButtonDialog)

    /** Called when the dialog is dismissed, by the button or otherwise. */
    fun onDismiss(owner: OneButtonDialog)
}
