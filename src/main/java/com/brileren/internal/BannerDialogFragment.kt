package com.brileren.internal

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import com.android.volley.Response
import com.valraren.splay.R
import org.json.JSONObject

/**
 * A DialogFragment for showing a dynamic banner or a button, depending on the configuration.
 * This fragment fetches configuration and decides what type of content to display (banner, button, or review link).
 */
class BannerDialogFragment : DialogFragment() {
    // Tag for logging purposes
    private val tag = BannerDialogFragment::class.java.simpleName

    // Container layout for the banner or button
    private lateinit var frameLayout: FrameLayout

    // Context the fragment is attached to
    private var attachedContext: Context? = null

    // SharedPreferences helper for managing app preferences
    private var prefHelper: SessionManager? = null

    // Display mode passed in the fragment arguments
    private var displayMode = ""

    // Override theme to use a custom dialog style
    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    // Called when the fragment is attached to an activity
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for the config listener, which runs after the network reply and uses this context
        // with !!, so it must be set before requestIngameButton is sent.
        this.attachedContext = context
    }

    // Create the view associated with the fragment
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the initial layout for the dialog
        var view = inflater.inflate(R.layout.activity_image_button, container, false)

        // Get the display mode passed as an argument
        displayMode = arguments?.getString("KEY_VALUE_LOCAL").toString()

        // Initialize UI components based on display mode
        if (TextUtils.equals(displayMode, "frag_show_ingame_button")) {
            view = inflater.inflate(R.layout.activity_image_button, container, false)

            // Set background for the dialog window to transparent
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Find the container layout within the view
            frameLayout = view.findViewById(R.id.container_button_ingame)

            // Apply outline clipping to ensure rounded corners
            frameLayout.clipToOutline = true

            // Initialize SharedPreferences helper and API service
            prefHelper = SessionManager.getInstance(attachedContext!!)
            // Throws NullPointerException here if VolleyManager has no instance yet, before any
            // request is made.
            val apiService = VolleyManager.getInstance()!!

            // Fetch the service ID from SharedPreferences
            val serviceId = prefHelper!!.serviceId

            // Request the configuration from the server using ApiService
            apiService.requestIngameButton(serviceId, listener = createConfigListener(), errorListener = VolleyErrorListener(this@BannerDialogFragment))

        } else if (TextUtils.equals(displayMode, "frag_show_image_login")) {
            // Inflate the image banner layout for login
            view = inflater.inflate(R.layout.image_banner, container, false)

            // Set background for the dialog window to transparent
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Find the container layout and set opacity
            frameLayout = view.findViewById(R.id.container_button_ingame)

            // Apply outline clipping and set alpha
            frameLayout.clipToOutline = true
            // Alpha runs from 0 to 255, so 80 is about 31% opacity. It applies only to the
            // background drawable; child views stay fully opaque.
            frameLayout.background.alpha = 80

            // Set padding based on screen orientation
            if (AppUtils.getScreenOrientation(requireActivity()) == Configuration.ORIENTATION_PORTRAIT) {
                // Padding is in raw pixels, not dp. Portrait pads left and right; landscape pads
                // top and bottom.
                frameLayout.setPadding(10, 0, 10, 0)
            } else frameLayout.setPadding(0, 10, 0, 10)

            // Show the image fragment for login
            showImageFragment("popup")

        } else if (TextUtils.equals(displayMode, "frag_show_image_call")) {
            // Inflate the image banner layout for call
            view = inflater.inflate(R.layout.image_banner, container, false)

            // Set background for the dialog window to transparent
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Find the container layout and set opacity
            frameLayout = view.findViewById(R.id.container_button_ingame)

            // Apply outline clipping and set alpha
            frameLayout.clipToOutline = true
            frameLayout.background.alpha = 80

            // Set padding based on screen orientation
            if (AppUtils.getScreenOrientation(requireActivity()) == Configuration.ORIENTATION_PORTRAIT) {
                frameLayout.setPadding(10, 0, 10, 0)
            } else frameLayout.setPadding(0, 10, 0, 10)

            // Show the image fragment for call
            showImageFragment("trigger-banner")

        }
        // If the mode matches none of the three values, the first layout is returned with no
        // request and no child fragment. A missing argument gives the text "null" through
        // toString.
        return view
    }

    // Handle dialog dismiss event
    override fun onDismiss(dialog: DialogInterface) {
        // Any dismissal, including the one in the config listener's error path, ends the host
        // activity with RESULT_OK.
        super.onDismiss(dialog)

        // Set the result to indicate the dialog was dismissed
        requireActivity().setResult(Activity.RESULT_OK)

        // Finish the activity
        requireActivity().finish()
    }

    // Create a listener for handling the server response for the configuration
    private fun createConfigListener(): Response.Listener<JSONObject> {
        // The outer catch swallows every failure, such as a null response or a null context, and
        // leaves the container as it was.
        return Response.Listener { response ->
            LogUtil.d(tag, "requestConfigApp = $response")
            try {
                // Check if the configuration is valid using ConfigChecker
                val isConfigValid = ConfigChecker.check(attachedContext!!, response!!)

                // A valid config shows the button fragment. Anything else hides the container and
                // tries to open the review link instead.
                if (isConfigValid) {
                    // Show the container if config is valid
                    frameLayout.visibility = View.VISIBLE
                    replaceButtonFragment()
                } else {
                    // Hide the container and redirect to SDK review if config is invalid
                    frameLayout.visibility = View.GONE
                    try {
                        // The default is non-empty, so the empty check below only matters when an
                        // empty string was stored.
                        val sdkReview = PrefsHelper.getString(
                            attachedContext,
                            "sdkReviewUrl", "https://www.google.com/"
                        )
                        if (!TextUtils.isEmpty(sdkReview)) {
                            // Open the SDK review in a browser
                            LogUtil.d(tag, "sdk_review = $sdkReview")
                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(sdkReview))
                            // If this throws, for example when no app can handle the URI, the
                            // dialog is dismissed, and that finishes the activity.
                            attachedContext!!.startActivity(browserIntent)
                        }
                    } catch (e: Exception) {
                        // Dismiss the dialog if exception occurs
                        dismiss()
                        LogUtil.d(tag, "onSuccessTinTuc - Exception " + e.message)
                    }
                }
            } catch (e: Exception) {
                // Errors while handling the configuration are ignored
            }
        }
    }

    // Show an image fragment based on the type
    private fun showImageFragment(type: String) {
        try {
            val fm = childFragmentManager
            // The commit is asynchronous and replaces whatever child sits in
            // container_button_ingame.
            val ft = fm.beginTransaction()

            // Pass arguments to the NewsBannerFragment
            val args = Bundle()
            // The type is "popup" for the login banner and "trigger-banner" for the call banner.
            args.putString("type", type)
            val bannerFragment = NewsBannerFragment()
            bannerFragment.setArguments(args)

            // Replace the current frame layout with the image fragment
            ft.replace(R.id.container_button_ingame, bannerFragment, "FragmentShowImage")
            ft.commit()
        } catch (e: Exception) {
            // Log an exception if there's an error during fragment replacement
            LogUtil.d(tag, "replaceFragmentShowImage - Exception" + e.message)
        }
    }

    // Replace the current fragment with a button fragment
    private fun replaceButtonFragment() {
        try {
            val fm = childFragmentManager
            // The tag lets this child be found later with
            // findFragmentByTag("ButtonImageFragment").
            val ft = fm.beginTransaction()

            // Create and replace the current fragment with the button fragment
            val buttonFragment = ButtonImageFragment()

            ft.replace(
                R.id.container_button_ingame,
                buttonFragment, "ButtonImageFragment"
            )
            ft.commit()
        } catch (e: Exception) {
            // Log an exception if there's an error during fragment replacement
            LogUtil.d(tag, "replaceFragmentRegister - Exception" + e.message)
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
