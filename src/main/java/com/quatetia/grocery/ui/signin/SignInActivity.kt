/*
 * Runs the sign-in screen. Email and password, Google through Firebase Auth, Facebook with a Graph
 * request for the email, and guest login each end in a view model call, and both view models'
 * screen states feed updateUI. When a render succeeds, the stored user is replaced, and local
 * tables and preferences are cleared first if a different email signs in. Then HomeActivity starts
 * and the task's activities finish. onCreate must register the Facebook callback and build the
 * Google client before any click, because onClick and onActivityResult use them. The FCM token
 * arrives asynchronously, so a request may still carry the initial value.
 */
package com.quatetia.grocery.ui.signin

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseActivity
import com.quatetia.grocery.base.ScreenState
import com.quatetia.grocery.room.database.GroceryDatabase
import com.quatetia.grocery.ui.forgotpassword.ForgotPasswordActivity
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.signup.SignUpActivity
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.PrefManager
import com.quatetia.grocery.util.hideKeyboard
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.android.synthetic.main.activity_sign_in.*
import org.json.JSONException
import timber.log.Timber

class SignInActivity : BaseActivity(), View.OnClickListener {

    // Fallback token, replaced once FirebaseMessaging delivers the real one
    private var fcmToken = "YOUR_FCM_TOKEN"

    /**
     * Created in setupFacebookCallback; every activity result whose code is not the Google one is
     * passed to it, which is how the Facebook callback gets its result.
     */
    private lateinit var callbackManager: CallbackManager

    // google configuration variables
    private lateinit var auth: FirebaseAuth
    private lateinit var gso: GoogleSignInOptions
    private lateinit var googleSignInClient: GoogleSignInClient

    /**
     * Built lazily through a factory; ViewModelProvider returns the same instance across
     * configuration changes. It serves the email, Google and Facebook sign-ins.
     */
    private val viewModel: SignInViewModel by lazy {
        ViewModelProvider(this, SignInViewModel.SignInViewModelFactory(SignInViewModelImpl())).get(SignInViewModel::class.java)
    }

    /**
     * Handles only guest login; its states go through the same updateUI as the main view model.
     */
    private val guestLoginViewModel: GuestSignInViewModel by lazy {
        ViewModelProvider(this, GuestSignInViewModel.GuestSignInViewModelFactory(GuestSignInViewModelImpl())).get(GuestSignInViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupFacebookCallback()
        setListeners()
        setupGSO()
        // Both observers share updateUI, so loading and results are shown the same way whichever
        // login path started them.
        viewModel.browseState.observe(this, {
            updateUI(it)
        })

        guestLoginViewModel.browseState.observe(this, {
            updateUI(it)
        })

        // The token can arrive after a button is pressed, in which case that request carries the
        // previous value; an empty token is ignored.
        FirebaseMessaging.getInstance().token.addOnSuccessListener {
            if (!TextUtils.isEmpty(it)) fcmToken = it
        }

    }

    override fun getLayout(): Int = R.layout.activity_sign_in

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // RC_GOOGLE_SIGN_IN marks the Google sign-in result started from onClick; every other code
        // goes to the Facebook callback manager, so the two values must stay in step.
        if (requestCode == Constants.RC_GOOGLE_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = task.getResult(ApiException::class.java)
                firebaseAuthWithGoogle(account.idToken!!)
            } catch (e: ApiException) {
                // A failed Google sign-in reaches here as an ApiException from getResult and is
                // only logged; the screen shows no message.
                Timber.d("------->>>> Login failed ${e.message}")
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
        // super is called after either branch, so the base class still sees every result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Any touch-down while an EditText has focus hides the keyboard; the event is still
     * dispatched, so the tap also reaches its target view.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val view = currentFocus

        if (ev?.action == MotionEvent.ACTION_DOWN && view is EditText) {
            view.hideKeyboard()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Views are matched by identity against the synthetic layout references; each one handled here
     * must be registered in setListeners.
     */
    override fun onClick(v: View?) {
        when (v) {
            btn_facebook_login -> {
                if (Constants.isNetworkAvailable()) facebookLogin() else showToast("No Internet connection")
            }
            btn_google_login -> {
                if (Constants.isNetworkAvailable()) {
                    startActivityForResult(googleSignInClient.signInIntent, Constants.RC_GOOGLE_SIGN_IN)
                } else {
                    showToast("No Internet connection")
                }
            }
            tv_forgot_pass -> startActivity(Intent(this, ForgotPasswordActivity::class.java))
            tv_dont_have_acc -> {
                val signupIntent = Intent(this, SignUpActivity::class.java)
                signupIntent.putExtra(SignUpActivity.EXTRA_FCM_TOKEN, fcmToken)
                startActivity(signupIntent)
            }
            btn_sign_in -> {
                // Manual Login
                var email = et_email.text.toString()
                val password = et_pass.text.toString()

                // Make sure email and password should not be empty
                if (email.isEmpty()) {
                    showToast("Please enter email")
                    return
                }

                if (password.isEmpty()) {
                    showToast("Password cannot be empty")
                    return
                }

                // The login type is stored before the request so processInventoryState can read it
                // back and write it again after clearAllPref.
                PrefManager.putLoginType(Constants.LOGIN_TYPE_EMAIL)
                viewModel.userSignIn(email = email, password = password, fcmToken = fcmToken)
            }

            tv_show_hide_pass -> {
                // Compares against the shared masking instance; any other transformation counts as
                // visible and switches back to masked. ic_hide is shown while the text is visible.
                if (et_pass.transformationMethod == PasswordTransformationMethod.getInstance()) {
                    et_pass.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    tv_show_hide_pass.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_hide, 0, 0, 0)
                } else {
                    et_pass.transformationMethod = PasswordTransformationMethod.getInstance()
                    tv_show_hide_pass.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_show, 0, 0, 0)
                }
                // Puts the cursor back at the end of the text after the transformation changes.
                et_pass.setSelection(et_pass.text.toString().length)
            }

            tv_skip, btn_get_start -> {
                if (Constants.isNetworkAvailable()) {
                    // Guest sessions are stored under the email "Guest" (see
                    // processInventoryState), so a repeat guest keeps its data and a switch
                    // clears it.
                    PrefManager.putLoginType(Constants.LOGIN_TYPE_GUEST)
                    guestLoginViewModel.guestSignIn(fcmToken, Constants.deviseToken)
                } else {
                    showToast("Network not available!")
                }
            }
        }
    }

    private fun updateUI(screenState: ScreenState<SignInState>) {
        when (screenState) {
            ScreenState.Loading -> showLoading()
            is ScreenState.Render -> processInventoryState(screenState.renderState)
            else -> {}
        }
    }

    private fun processInventoryState(renderState: SignInState) {
        hideLoading()
        when (renderState) {
            is SignInState.Success -> {
                // Home opens only when the status code equals Constants.SUCCESS; the first server
                // message is shown whether or not the code matched.
                if (renderState.response.status.code == Constants.SUCCESS) {
                    val registerResponseData = renderState.response.data
                    if (registerResponseData.is_guest) registerResponseData.email = "Guest"
                    // The old user's data is cleared only once the server accepts the sign-in; the
                    // login type stored before the call is written again, as clearAllPref erases it.
                    val loginType = PrefManager.getLoginType()
                    checkPreviousUser(registerResponseData.email)
                    PrefManager.putLoginType(loginType)
                    PrefManager.setUserPref(registerResponseData)
                    startActivity(Intent(this, HomeActivity::class.java))
                    // Finishing the affinity removes this screen and those below it in the task,
                    // so Back does not return to sign-in.
                    finishAffinity()
                }
                showToast(renderState.response.status.message[0])
            }
            is SignInState.Failure -> showToast(renderState.error)
            is SignInState.Retry -> showRetry(renderState.errorRetry, renderState.retry)
        }
    }

    private fun setListeners() {
        btn_get_start.setOnClickListener(this)
        tv_skip.setOnClickListener(this)
        btn_facebook_login.setOnClickListener(this)
        btn_google_login.setOnClickListener(this)
        btn_sign_in.setOnClickListener(this)
        tv_forgot_pass.setOnClickListener(this)
        tv_dont_have_acc.setOnClickListener(this)
        tv_show_hide_pass.setOnClickListener(this)
    }

    /**
     * Turns the Google ID token into a Firebase credential. On success, it sends the Firebase
     * user's email, display name and uid together with that ID token to the backend. A failure is
     * only logged.
     */
    private fun firebaseAuthWithGoogle(idToken: String) {
        val credential = GoogleAuthProvider.getCredential(idToken, null)

        auth.signInWithCredential(credential).addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                val account = auth.currentUser
                if (account != null) {
                    val email = account.email!!
                    val name = account.displayName!!
                    PrefManager.putLoginType(Constants.LOGIN_TYPE_GMAIL)
                    viewModel.userSignIn(email = email, uid = account.uid, provider = "google", name = name, token = idToken, fcmToken = fcmToken, deviceType = "android")
                }
            } else {
                Timber.d("Login Failed ${task.exception}")
            }
        }
    }

    private fun facebookLogin() {
        // The outcome comes back through onActivityResult, then callbackManager, then the callback
        // registered in setupFacebookCallback.
        LoginManager.getInstance().logInWithReadPermissions(this, arrayListOf("email", "public_profile"))
    }

    private fun setupFacebookCallback() {
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult?) {
                // If no current Profile is available yet, the login flow is started again instead
                // of continuing.
                val profile = Profile.getCurrentProfile()
                if (profile == null) {
                    facebookLogin()
                } else {
                    val fName = profile.name
                    var fEmail = ""
                    // Facebook Email address
                    loginResult?.let {
                        // Fetches the email asynchronously and calls the backend from its
                        // callback. A response without JSON is only logged. A missing "email" key
                        // makes getString throw JSONException, which is caught and logged.
                        val request = GraphRequest.newMeRequest(loginResult.accessToken) { jsonObject, response ->
                            try {
                                if (response?.jsonObject != null) {
                                    val userData = response.jsonObject!!
                                    fEmail = userData.getString("email")
                                    PrefManager.putLoginType(Constants.LOGIN_TYPE_FACEBOOK)
                                    Timber.d(" FACEBOOK LOGIN  $fEmail $fName ${response.jsonObject}")
                                    viewModel.userSignIn(email = fEmail, uid = profile.id, provider = "facebook", name = fName!!, token = loginResult.accessToken.token, fcmToken = fcmToken, deviceType = "")
                                } else {
                                    Timber.d("---->>>> FB LOGIN NO EMAIL")
                                }
                            } catch (e: JSONException) {
                                Timber.d("---->>>> FB LOGIN EXCEPTION ${e.message}")
                            }
                        }
                        val parameters = Bundle()
                        // Limits the me request to the email field; the name and id come from
                        // Profile.
                        parameters.putString("fields", "email")
                        request.parameters = parameters
                        request.executeAsync()
                    }
                }
            }

            override fun onCancel() {
                // Cancelling only shows a toast; no login type is stored.
                showToast("Login Cancelled")
            }

            override fun onError(exception: FacebookException?) {
                showToast(exception?.message!!)
                Timber.d("---->>>> FACEBOOK LOGIN ERROR ${exception.message}")
            }
        })
    }

    /**
     * The ID token for the web client id is what firebaseAuthWithGoogle hands to
     * GoogleAuthProvider, and requestEmail makes the account's email available.
     */
    private fun setupGSO() {
        // Initialize Firebase Auth
        auth = Firebase.auth

        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build()

        googleSignInClient = GoogleSignIn.getClient(this, gso)

        // With no Firebase user signed in, the Google client is signed out as well, so it keeps no
        // cached account for the next sign-in.
        if (auth.currentUser == null) {
            googleSignInClient.signOut()
        }
    }

    private fun checkPreviousUser(currentMail: String) {
        if (PrefManager.isUserAvailable() && PrefManager.getPreviousUserEmail() != currentMail) {
            // Clear all the tables
            GroceryDatabase.getDatabase(this).clearAllTables()
            PrefManager.clearAllPref()
        }
    }

}
