/*
 * A text field whose right compound drawable acts as a button that submits a registration. A touch
 * is treated as an icon press when its x lies within the icon's intrinsic width of the right
 * padding edge. Such a touch is consumed, and on ACTION_UP the field reads the username and
 * passwords from the listener's owner fragment. It then calls registerAccount when the network is
 * connected and shows a toast otherwise. The listener passed to setListener must be a
 * RegisterActionListener because it is cast to one.
 */
package com.valraren.gamesdk.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import com.brileren.internal.AppUtils
import com.brileren.internal.RegisterActionListener
import com.brileren.internal.ActionIconListener
import com.valraren.splay.R

class ActionTextInputEditText : TextInputEditText {
    private var listener: ActionIconListener? = null
    private var actionIcon: Drawable? = null
    /**
     * The initial value does not run the setter, so the right drawable comes from XML attributes
     * until this property is assigned.
     */
    var actionIconId = R.drawable.ic_next
        set(value) {
            field = value
            // Index 2 is the right drawable. The new one is kept in actionIcon once it is set;
            // left, top and bottom stay unchanged.
            val curDrawable = compoundDrawables
            setCompoundDrawablesWithIntrinsicBounds(
                curDrawable[0],
                curDrawable[1],
                resources.getDrawable(value),
                curDrawable[3]
            )
            // Reading the drawable back from compoundDrawables makes actionIcon the object the
            // view draws, so the hit width in dispatchTouchEvent matches the icon shown.
            actionIcon = compoundDrawables[2]
        }

    /**
     * A null context fails with NullPointerException at the !! before the view is built.
     */
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context!!,
        attrs,
        defStyle
    )

    init {
        // This captures the right drawable applied from XML during super construction. If it is
        // null, icon presses are ignored until actionIconId is set.
        actionIcon = compoundDrawables[2]
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (compoundDrawables[2] != null && actionIcon != null) {
            val iconWidth: Int = actionIcon!!.intrinsicWidth
            // Example: width 600, paddingRight 20 and icon width 48 give touches with x > 532.
            // Only x is checked, so a touch at any height in that strip counts.
            val isClicked = event.x > width - paddingRight - iconWidth
            if (isClicked) {
                if (event.action == MotionEvent.ACTION_UP) {
                    listener?.let {
                        // A listener that is not a RegisterActionListener throws
                        // ClassCastException here. A null listener means the press is consumed
                        // with no action.
                        val fragment = (it as RegisterActionListener).owner
                        if (AppUtils.isNetworkConnected(fragment.activity)) {
                            val networkHelper = fragment.networkHelper
                            networkHelper.registerAccount(
                                fragment.userName,
                                fragment.password,
                                fragment.confirmPassword,
                                fragment.createRegisterListener(),
                                fragment.createErrorListener(
                                    "api_register_account",
                                    fragment.hostContext.getString(R.string.maintain_error_message)
                                )
                            )
                        } else {
                            Toast.makeText(
                                fragment.hostContext,
                                fragment.getString(R.string.network_error_message),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
                // Every event in the icon strip, including DOWN and MOVE, is consumed here and
                // never reaches the EditText's own touch handling.
                return true
            }
        }
        return super.dispatchTouchEvent(event)
    }

    fun setListener(listener: ActionIconListener?) {
        this.listener = listener
    }
}
