/*
 * Lets a player log in by username and password, as a guest, or through Facebook or Google, and
 * hands a successful login back to the SDK. onCreateView finds the inputs and wires the buttons,
 * setupViews then attaches the input checks, and onClick routes each button. Every path first
 * records its method in loginMethod. The username, guest and Google requests all answer through
 * createLoginListener into handleLoginResponse, which reads loginMethod to decide how the session
 * is announced. A successful, parsed login ends the hosting activity with RESULT_OK.
 */
package com.brileren.internal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.volley.Response
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.splay.R
import org.json.JSONObject
import java.util.Locale

/**
 * Màn hình đăng nhập, tab đầu của AuthenFragment (tag "LoginFragment"): tài khoản và mật khẩu,
 * chơi ngay, Facebook và Google. Các nút chơi ngay, Facebook và Google chỉ hiện khi
 * AppConfig.loginMethods có "GUEST", "FACEBOOK", "GOOGLE".

 */
class LockedAccountDialog : BaseFragment(), View.OnClickListener {

    var usernameInput: TextInputEditText? = null
    var passwordInput: TextInputEditText? = null
    var usernameLayout: TextInputLayout? = null
    var passwordLayout: TextInputLayout? = null
    var validators: ValidatorChain? = null
    /**
     * Created anew on each Facebook button press and registered with LoginManager together with
     * LoginCallback(this), which receives the login result through it.
     */
    var callbackManager: CallbackManager? = null

    /**
     * The method of the login in progress; saved as dataManager.loginMethod when it succeeds.
     */
    private var loginMethod: String = "USERNAME"

    fun getLoginMethod(): String {
        return loginMethod
    }

    override fun initData() {
        Analytics.logScreen(hostContext as Activity?, "login")
    }

    /**
     * Must run after onCreateView, because the layouts are assigned there.
     */
    override fun setupViews() {
        // The username gets two checks and the password one; validateAll in onClick runs the whole
        // chain before a username login.
        validators = ValidatorChain()
        val usernameV = ValidatedInputField(usernameLayout!!)
        usernameV.addValidator(RequiredFieldValidator(hostContext))
        usernameV.addValidator(NoSpaceValidator(hostContext))
        val passwordV = ValidatedInputField(passwordLayout!!)
        passwordV.addValidator(RequiredFieldValidator(hostContext))
        validators!!.addValidator(usernameV)
        validators!!.addValidator(passwordV)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_login, container, false)
        usernameInput = rootView!!.findViewById(R.id.edt_username)
        passwordInput = rootView!!.findViewById(R.id.edt_password)
        usernameLayout = rootView!!.findViewById(R.id.username_float_label)
        passwordLayout = rootView!!.findViewById(R.id.password_float_label)

        // A null list hides all three optional buttons; with a list holding only "GUEST", fast
        // login shows and the Facebook and Google buttons are GONE.
        val methods = AppConfig.loginMethods
        val buttons = mapOf(
            R.id.btn_fast_login to "GUEST",
            R.id.btn_login_facebook to "FACEBOOK",
            R.id.btn_login_google to "GOOGLE"
        )
        for ((id, method) in buttons) {
            val button = rootView!!.findViewById<View>(id)
            button.visibility = if (methods != null && methods.contains(method)) View.VISIBLE else View.GONE
            button.setOnClickListener(this)
        }
        rootView!!.findViewById<View>(R.id.btn_login).setOnClickListener(this)
        rootView!!.findViewById<View>(R.id.tv_forgot_password).setOnClickListener(this)
        rootView!!.findViewById<View>(R.id.tv_register).setOnClickListener(this)
        // Cancel drops the saved session and closes the screen; the SDK reports the cancelled
        // result as "com.brileren.login.cancel".
        rootView!!.findViewById<View>(R.id.btn_cancel).setOnClickListener { view ->
            LockedAccountCancelHandler(this).onClick(view)
            requireActivity().finish()
        }
        return rootView
    }

    /**
     * Forgot-password and register act at once; every other button must first pass the click
     * throttle and the network check below.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_forgot_password -> {
                // In the activity's container, so the forgot-password steps can replace it.
                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                transaction.replace(R.id.container, ForgotPasswordFragment(), "forgot_pw")
                // With the back stack entry, Back pops the forgot-password screen and returns
                // here.
                transaction.addToBackStack(null)
                transaction.commit()
            }
            // Switches the parent AuthenFragment to its second tab; this throws if the parent is
            // another type or that tab is missing.
            R.id.tv_register -> {
                (parentFragment as AuthenFragment).tabLayout!!.getTabAt(1)!!.select()
            }
            else -> {
                // Ignore clicks that come less than a second after the previous one
                if (SystemClock.elapsedRealtime() - requestTimestamp < 1000L) {
                    // Example: clicks at 5000 ms and 5600 ms are 600 ms apart, so the second only
                    // shows this toast and leaves the timestamp at 5000; a click at 6100 ms then
                    // goes through.
                    ToastUtils.showToast(hostContext, R.string.message_click_too_fast, hostContext, Toast.LENGTH_SHORT)
                    return
                }
                // Stamped before the network check, so a tap with no connection still starts a new
                // one-second window.
                requestTimestamp = SystemClock.elapsedRealtime()
                if (!AppUtils.isNetworkConnected(activity)) {
                    Toast.makeText(hostContext, getString(R.string.network_error_message), Toast.LENGTH_SHORT).show()
                    return
                }
                when (view.id) {
                    R.id.btn_login -> {
                        // When validation fails nothing is sent and loginMethod keeps its previous
                        // value.
                        if (validators!!.validateAll()) {
                            // Set before the request so handleLoginResponse saves and branches on
                            // the right method.
                            loginMethod = "USERNAME"
                            showLoading("", true)
                            // The username is trimmed of leading and trailing spaces and control
                            // characters; the password goes as typed.
                            networkHelper.login(
                                clientId,
                                usernameInput!!.text.toString().trim { it <= ' ' },
                                passwordInput!!.text.toString(),
                                createLoginListener(),
                                createErrorListener("api_splay_login", getString(R.string.maintain_error_message))
                            )
                        }
                    }
                    R.id.btn_fast_login -> {
                        // Guest login skips the input validators; only the throttle and network
                        // check guard it.
                        loginMethod = "GUEST"
                        showLoading("", true)
                        networkHelper.fastLogin(
                            clientId,
                            createLoginListener(),
                            createErrorListener("api_fast_login", getString(R.string.maintain_error_message))
                        )
                    }
                    R.id.btn_login_facebook -> {
                        loginMethod = "FACEBOOK"
                        // No loading indicator is shown before the Facebook login opens.
                        callbackManager = CallbackManager.Factory.create()
                        LoginManager.getInstance().registerCallback(callbackManager!!, LoginCallback(this))

                        LoginManager.getInstance().logInWithReadPermissions(
                            this,
                            callbackManager!!,
                            listOf("public_profile", "email")
                        )
                    }
                    R.id.btn_login_google -> {
                        loginMethod = "GOOGLE"
                        // requestEmail asks Google for the account's email, which onActivityResult
                        // sends to the server.
                        val gso = GoogleSignInOptions.Builder(
                            GoogleSignInOptions.DEFAULT_SIGN_IN
                        ).requestEmail().build()
                        val client = GoogleSignIn.getClient(requireActivity(), gso)
                        // The chosen account comes back in onActivityResult under
                        // RC_GOOGLE_SIGN_IN.
                        startActivityForResult(client.signInIntent, RC_GOOGLE_SIGN_IN)
                    }
                }
            }
        }
    }

    /**
     * The Google account chosen in the sign-in screen is sent to the server; a failed or cancelled
     * sign-in changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            if (task.isSuccessful) {
                val account = task.result
                showLoading("", true)
                // loginMethod is "GOOGLE" here, set when the button was pressed; a null id, email
                // or name is sent as the text "null" because toString is called on a nullable
                // value.
                networkHelper.loginWithGoogle(
                    loginMethod,
                    account.id.toString(),
                    account.email.toString(),
                    account.displayName.toString(),
                    getLanguage(this),
                    getCountry(this),
                    createLoginListener(),
                    createErrorListener("api_login_google", getString(R.string.maintain_error_message))
                )
            }
        }
    }

    /**
     * Each call makes a fresh listener; the username, guest and Google requests all end in
     * handleLoginResponse.
     */
    fun createLoginListener(): Response.Listener<JSONObject> = Response.Listener { response ->
        handleLoginResponse(response)
    }

    /**
     * Success (status true, error_code 0) saves the session, broadcasts login success (a guest) or
     * asks for the user info (an account) and closes the activity with RESULT_OK; otherwise the
     * server's message is shown.
     */
    fun handleLoginResponse(response: JSONObject) {
        logger?.log(response.toString())
        // Dismissed before any parsing, so the indicator closes whatever the response holds.
        dismissLoading()
        try {
            // Missing fields read as false and 0, so a response without "status" fails, while
            // {"status":true} with no error_code succeeds.
            val status = response.optBoolean("status")
            val errorCode = response.optInt("error_code")
            if (status && errorCode == 0) {
                Analytics.logEvent("api_login", "success", loginMethod)
                val session = SessionParser.parseSession(response)
                // A null session ends handling silently: nothing is saved, no dialog shows and the
                // activity stays open.
                if (session != null) {
                    dataManager.saveSession(session)
                    dataManager.loginMethod = loginMethod

                    // Only a guest login broadcasts success from here; the user object travels as
                    // a Parcelable under "com.valraren.gamesdk.user".
                    if (loginMethod == "GUEST") {
                        //Send broadcast login success
                        val intent = Intent("com.brileren.login.success")
                        val bundle = Bundle()
                        bundle.putParcelable("com.valraren.gamesdk.user", session)
                        intent.putExtras(bundle)
                        LocalBroadcastManager.getInstance(hostContext).sendBroadcast(intent)
                        AppUtils.handleLoginSuccess(hostContext, session.userName)
                    } else {
                        // An account login goes on to the user-info check, which sends login
                        // success or asks the player to update the account.
                        val sdk = SplayGameSDK.getInstance()!!
                        // Throws if the SDK has no instance or the session has no user name; the
                        // catch below only prints it, so the activity is then not finished.
                        networkHelper.getUserInfo(SplayGameSDK.TAG, session.userName!!, sdk.onGetUserInfoSuccess(session), sdk.onGetUserInfoError(session))
                    }

                    // The activity closes right away; the user-info answer arrives later through
                    // the SDK's callbacks.
                    requireActivity().setResult(Activity.RESULT_OK)
                    requireActivity().finish()
                }
            } else {
                // A missing message reads as an empty string in both the analytics label and the
                // dialog.
                val message = response.optString("message")
                Analytics.logEvent("api_login", "error", AppUtils.truncateTo100(message).toString())
                DialogHelper.showDialog(
                    hostContext,
                    getString(R.string.title_login_err), message,
                    DialogDismissListener()
                )
            }
        } catch (e: Exception) {
            // Any exception, including one from requireActivity after the fragment detaches, is
            // only printed; the loading indicator was already dismissed.
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Request code that ties the Google sign-in result to this fragment's onActivityResult.
         */
        private const val RC_GOOGLE_SIGN_IN = 9001

        @JvmStatic
        fun getLanguage(fragment: LockedAccountDialog): String {
            return LanguageUtils.getLanguage(fragment.hostContext)
        }

        @JvmStatic
        fun getCountry(fragment: LockedAccountDialog): String {
            // The country comes from the default Locale, not from the fragment, and can be an
            // empty string.
            return Locale.getDefault().country
        }
    }
}
