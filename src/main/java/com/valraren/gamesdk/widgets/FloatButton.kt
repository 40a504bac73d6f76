/*
 * A floating button view placed through a WindowManager. It reads the display size and snaps its
 * layout position to the nearest screen edge. setPositionToEdge finds the quadrant that params.x
 * and params.y lie in and compares the distances to that quadrant's two edges. It moves the button
 * to the nearer edge so that half of buttonSize hangs off the screen, then applies params to
 * chatHeadView. windowManager, params and buttonSize must be set before the size helpers or the
 * snapping are used.
 */
package com.valraren.gamesdk.widgets

import android.content.Context
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.brileren.internal.Configurable

class FloatButton protected constructor(context: Context) : FrameLayout(context) {

    var windowManager: WindowManager? = null
    var chatHeadView: FloatButton? = null
    var onChatHeadListener: Configurable?
        get() = null
        set(value) {}
    lateinit var chatheadImageView: ImageView 
    lateinit var params: WindowManager.LayoutParams 
    lateinit var threeTimer: CountDownTimer 
    lateinit var fiveTimer: CountDownTimer 
    var buttonSize = 0
    var displayMetrics: DisplayMetrics? = null
    /**
     * Both helpers refill one shared DisplayMetrics from the default display on each call, so the
     * values follow rotation. A null windowManager throws NullPointerException.
     */
    fun getDisplayHeight(): Int {
        if (displayMetrics == null) displayMetrics = DisplayMetrics()
        windowManager!!.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics!!.heightPixels
    }
    fun getDisplayWidth(): Int {
        if (displayMetrics == null) displayMetrics = DisplayMetrics()
        windowManager!!.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics!!.widthPixels
    }
    fun setPositionToEdge() {
        // Example: a 1080x1920 display, buttonSize 100, x 200 and y 300 fall in the top-left
        // quadrant. Since 200 > 300 is false, the left edge is nearer and x becomes -50.
        if (params.x < getDisplayWidth() / 2) {
            if (params.y < getDisplayHeight() / 2) {
                if (params.x > params.y) params.y = -(buttonSize / 2) else params.x =
                    -(buttonSize / 2)
            } else if (params.y >= getDisplayHeight() / 2) {
                // In the bottom half the code compares the distance to the left edge (x) with the
                // distance to the bottom (height - y) and snaps to the smaller one.
                if (params.x > getDisplayHeight() - params.y) params.y =
                    getDisplayHeight() - buttonSize / 2 else params.x = -(buttonSize / 2)
            }
        } else if (params.x >= getDisplayWidth() / 2) {
            if (params.y < getDisplayHeight() / 2) {
                if (getDisplayWidth() - params.x > params.y) params.y = -(buttonSize / 2) else params.x =
                    getDisplayWidth() - buttonSize / 2
            } else if (params.y >= getDisplayHeight() / 2) {
                if (getDisplayWidth() - params.x > getDisplayHeight() - params.y) params.y =
                    getDisplayHeight() - buttonSize / 2 else params.x = getDisplayWidth() - buttonSize / 2
            }
        }
        // Exceptions from updateViewLayout, such as a view that is not attached, are swallowed,
        // leaving params changed while the window stays where it was.
        try {
            windowManager!!.updateViewLayout(chatHeadView, params)
        } catch (e: Exception) {
        }
    }
    var density = 0f

    fun setDestroyView(destroy: Boolean) {}

    fun setOnChatheadClickListener(listener: Configurable?) {}
}
