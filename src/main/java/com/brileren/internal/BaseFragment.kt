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

    private val TAG = this.javaClass.simpleName
    var dataSource: LoadingDialog? = null
        private set
    lateinit var mContext: Context
    private var requestTimestamp: Long = 0
    lateinit var nwHelper: ApiService
    var dataManager: SessionManager? = null
        private set
    protected var rootView: View? = null
    var titleView: TextView? = null
        private set
    protected var progressDialog: ProgressDialog? = null
    var progressView: View? = null
        private set

    private var items: ArrayList<Any>? = null

    val fragmentTag: String
        get() = TAG

    fun dismissLoading() {
        if (mContext is Activity) {
            val hostActivity = mContext as Activity
            if (!hostActivity.isFinishing && progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
            progressDialog = null
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        retainInstance = true
        setupViews()
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = requireActivity()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsLogger.init(mContext)
        dataSource = LoadingDialog(mContext)
        val context = mContext
        // lazily create the shared session manager
        if (SessionManager.instance == null) {
            synchronized(SessionManager::class.java) {
                if (SessionManager.instance == null) {
                    val manager = SessionManager()
                    SessionManager.instance = manager
                    if (manager.preferences == null) {
                        manager.preferences = SessionPreferences(context)
                    }
                    if (manager.cache == null) {
                        manager.preferences!!
                        manager.cache = SessionCache()
                    }
                }
            }
        }
        dataManager = SessionManager.instance
        nwHelper = ApiService.getInstance()!!

        initData()

    }

    override fun onDestroy() {
        val hostActivity = mContext as Activity?
        if (hostActivity != null && !hostActivity.isFinishing && progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        super.onDestroy()
    }

    final override fun onDetach() {
        val requestQueue = ApiService.requestQueue
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG)
        }
        super.onDetach()
    }

    abstract fun setupViews()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        titleView = view.findViewById<TextView>(R.id.title)
        super.onViewCreated(view, savedInstanceState)
        mContext = requireActivity()
    }

    fun setRequestTimestamp(requestTimestamp: Long) {
        this.requestTimestamp = requestTimestamp
    }

    fun getRequestTimestamp(): Long {
        return requestTimestamp
    }

    @Synchronized
    fun getItems(): ArrayList<Any>? {
        return items
    }

    @Synchronized
    fun setItems(items: ArrayList<Any>?) {
        this.items = items
    }

    fun setTitleText(title: String?) {
        if (titleView != null) {
            titleView!!.text = Html.fromHtml(title)
            titleView!!.paintFlags = titleView!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    abstract fun initData()

    fun showLoading(message: String?, isCancelable: Boolean) {
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(mContext)
                val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                progressView = inflater.inflate(R.layout.progress_dialog_with_bg, null)
                progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            if (!isCancelable) {
                progressDialog!!.setCancelable(false)
            }

            val isHostFinishing = (mContext as Activity?)!!.isFinishing

            if (isHostFinishing) {
                return
            }

            progressDialog!!.show()
            val progressMessage: TextView = progressView!!.findViewById(R.id.progress_dialog_msg)
            var loadingMessage = message
            if (TextUtils.isEmpty(message)) {
                loadingMessage = mContext.getString(R.string.loading)
            }

            progressMessage.text = loadingMessage

            progressDialog!!.setContentView(progressView!!)

        } catch (ex: Exception) {
            // the loading dialog is best-effort
        }

    }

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
                Toast.makeText(caller.mContext, errorMsg, Toast.LENGTH_SHORT).show()
            }

            if (error != null && error.cause != null && !TextUtils.isEmpty(error.message)) {
                AnalyticsLogger.logEvent(eventId.toString(), "connection_error",
                        AppUtils.truncateTo100(error.message).toString(), 0L)
            } else {
                AnalyticsLogger.logEvent(eventId.toString(), "connection_error",
                        "connection_error", 0L)
            }
        }
    }

    fun openAuthenActivity(languageCode: String?, enableAuthenSdk: ArrayList<String>?) {
        LanguageUtils.saveLanguage(mContext, languageCode.toString())
        (mContext as Activity?)!!.finish()
        val loginIntent = Intent(mContext, AuthenActivity::class.java)
        val b = Bundle()
        b.putStringArrayList("com.valraren.gamesdk.login.methods", enableAuthenSdk)
        loginIntent.putExtras(b)
        (mContext as Activity?)!!.startActivityForResult(loginIntent, 10024)
    }
}
