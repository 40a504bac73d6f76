/*
 * Abstract base for the SDK's fragments that bundles a loading dialog, the shared SessionManager
 * and ApiService, analytics, and one error path for network calls. onAttach stores the host
 * activity. onCreate builds the logger and helpers from it and then calls initData.
 * onActivityCreated calls setupViews, so subclasses can use the helpers in both hooks. Listeners
 * from createErrorListener close the dialog, show a toast and log a connection_error event.
 */
package com.brileren.internal

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.android.volley.Response
import com.android.volley.VolleyError
import com.valraren.gamesdk.AuthenActivity
import com.valraren.splay.R

abstract class BaseFragment : Fragment() {

    /**
     * Simple class name of the concrete subclass. It is exposed as logTag and is the request tag
     * that onDetach cancels.
     */
    private val TAG = this.javaClass.simpleName
    var logger: SdkLogger? = null
        private set
    lateinit var hostContext: Context
    @JvmField
    protected var requestTimestamp: Long = 0
    lateinit var networkHelper: ApiService
    lateinit var dataManager: SessionManager
        private set
    protected var rootView: View? = null
    var titleView: TextView? = null
        private set
    protected var progressDialog: ProgressDialog? = null
    var progressView: View? = null
        private set

    private var items: ArrayList<String>? = null

    val logTag: String
        get() = TAG

    /**
     * Khóa ứng dụng (apiKey) gửi kèm khi đăng nhập.
     */
    val clientId: String?
        get() = dataManager.apiKey


    /**
     * The dialog is dismissed only if it is showing and the host is not finishing. progressDialog
     * is cleared whenever the host is an Activity, so the next showLoading builds a new dialog.
     */
    fun dismissLoading() {
        if (hostContext is Activity) {
            val hostActivity = hostContext as Activity
            if (!hostActivity.isFinishing && progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
            progressDialog = null
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Keeps this fragment instance when the host is recreated, so fields set in onCreate
        // survive.
        retainInstance = true
        setupViews()
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        // hostContext holds the host activity, not the context argument, and later casts to
        // Activity rely on that.
        hostContext = requireActivity()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // hostContext must already be set here. initData runs last, so subclasses see the logger,
        // dataManager and networkHelper initialised.
        Analytics.init(hostContext)
        logger = SdkLogger(hostContext)
        // lazily create the shared session manager
        dataManager = SessionManager.getInstance(hostContext)
        networkHelper = ApiService.getInstance()!!

        initData()

    }

    override fun onDestroy() {
        val hostActivity = hostContext as Activity?
        if (hostActivity != null && !hostActivity.isFinishing && progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        super.onDestroy()
    }

    final override fun onDetach() {
        // Cancels pending requests tagged with this class's simple name before detaching.
        val requestQueue = ApiService.requestQueue
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG)
        }
        super.onDetach()
    }

    abstract fun setupViews()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // titleView stays null when the layout has no R.id.title, and setTitleText then does
        // nothing.
        titleView = view.findViewById<TextView>(R.id.title)
        super.onViewCreated(view, savedInstanceState)
        hostContext = requireActivity()
    }

    fun setRequestTimestamp(requestTimestamp: Long) {
        this.requestTimestamp = requestTimestamp
    }

    fun getRequestTimestamp(): Long {
        return requestTimestamp
    }

    @Synchronized
    fun getItems(): ArrayList<String>? {
        return items
    }

    @Synchronized
    fun setItems(items: ArrayList<String>?) {
        this.items = items
    }

    fun setTitleText(title: String?) {
        if (titleView != null) {
            titleView!!.text = Html.fromHtml(title)
            titleView!!.paintFlags = titleView!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    abstract fun initData()

    /**
     * The dialog and progressView are built once and reused until dismissLoading clears them.
     * Passing true for isCancelable leaves the dialog's current setting unchanged.
     */
    fun showLoading(message: String?, isCancelable: Boolean) {
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(hostContext)
                val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                progressView = inflater.inflate(R.layout.progress_dialog_with_bg, null)
                progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            if (!isCancelable) {
                progressDialog!!.setCancelable(false)
            }

            // Once the host is finishing nothing is shown, but the dialog built above is kept.
            val isHostFinishing = (hostContext as Activity?)!!.isFinishing

            if (isHostFinishing) {
                return
            }

            progressDialog!!.show()
            val progressMessage: TextView = progressView!!.findViewById(R.id.progress_dialog_msg)
            var loadingMessage = message
            // A null or empty message falls back to R.string.loading.
            if (TextUtils.isEmpty(message)) {
                loadingMessage = hostContext.getString(R.string.loading)
            }

            progressMessage.text = loadingMessage

            progressDialog!!.setContentView(progressView!!)

        } catch (ex: Exception) {
            // the loading dialog is best-effort
        }

    }

    /**
     * eventId labels the analytics event, and errorMsg, when non-empty, becomes the toast text.
     */
    fun createErrorListener(eventId: String?, errorMsg: String?): Response.ErrorListener {
        return Response.ErrorListener { error ->
            handleError(this@BaseFragment, errorMsg, eventId, error)
        }
    }

    companion object {

        @JvmStatic
        fun handleError(caller: BaseFragment, errorMsg: String?, eventId: String?, error: VolleyError?) {
            caller.dismissLoading()
            if (!TextUtils.isEmpty(errorMsg)) {
                Toast.makeText(caller.hostContext, errorMsg, Toast.LENGTH_SHORT).show()
            }

            // The Volley message, cut by truncateTo100, is logged only when the error has a cause
            // and a non-empty message. Otherwise the label is the literal connection_error. A null
            // eventId is logged as the text null.
            if (error != null && error.cause != null && !TextUtils.isEmpty(error.message)) {
                Analytics.logEvent(eventId.toString(), "connection_error",
                        AppUtils.truncateTo100(error.message).toString(), 0L)
            } else {
                Analytics.logEvent(eventId.toString(), "connection_error",
                        "connection_error", 0L)
            }
        }
    }

    /**
     * Saves the language and finishes the host. It then starts AuthenActivity for result code
     * 10024, passing the allowed login methods under com.valraren.gamesdk.login.methods.
     */
    fun openAuthenActivity(languageCode: String?, enableAuthenSdk: ArrayList<String>?) {
        LanguageUtils.saveLanguage(hostContext, languageCode.toString())
        (hostContext as Activity?)!!.finish()
        val loginIntent = Intent(hostContext, AuthenActivity::class.java)
        val extras = Bundle()
        extras.putStringArrayList("com.valraren.gamesdk.login.methods", enableAuthenSdk)
        loginIntent.putExtras(extras)
        (hostContext as Activity?)!!.startActivityForResult(loginIntent, 10024)

    }
}
