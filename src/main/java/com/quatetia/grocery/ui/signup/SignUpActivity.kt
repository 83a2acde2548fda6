/*
 * Lets a new user register with name, email and password, or start a Google or Facebook login that
 * is then sent to the backend as a social sign-in. Email sign-up goes through SignUpViewModel.
 * Google results return through onActivityResult and Firebase. Facebook results pass through the
 * callback manager and a Graph request, then reach SignInViewModel.userSignIn. Both view models
 * publish through browseState LiveData, which is observed in onCreate and routed to the matching
 * processInventoryState overload. The signUpType field records which path was started, so a
 * sign-up success knows which screen to open next.
 */
package com.quatetia.grocery.ui.signup

import android.content.Intent
import android.os.Bundle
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
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.signin.SignInActivity
import com.quatetia.grocery.ui.signin.SignInState
import com.quatetia.grocery.ui.signin.SignInViewModel
import com.quatetia.grocery.ui.signin.SignInViewModelImpl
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
import kotlinx.android.synthetic.main.activity_sign_up.*
import org.json.JSONException
import timber.log.Timber

class SignUpActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned from the launching intent's EXTRA_FCM_TOKEN extra and passed as fcmId in both the
     * Google and Facebook sign-in calls.
     */
    private lateinit var fcmToken: String
    /**
     * Set only when a path is actually launched: after a network check for social logins, or after
     * validation for email. processInventoryState(SignUpState) branches on it, and it stays NONE
     * until then.
     */
    private var signUpType: SignUpType = SignUpType.NONE

    enum class SignUpType {
        EMAIL, GOOGLE_FACEBOOK, NONE
    }

    /**
     * Created lazily on first access and scoped to this activity by ViewModelProvider. It carries
     * the backend result of a Google or Facebook sign-in.
     */
    private val viewModelSignIn: SignInViewModel by lazy {
        ViewModelProvider(
            this, SignInViewModel.SignInViewModelFactory(SignInViewModelImpl())
        ).get(SignInViewModel::class.java)
    }

    /**
     * Carries the result of the email sign-up started from btn_create.
     */
    private val viewModel: SignUpViewModel by lazy {
        ViewModelProvider(
            this, SignUpViewModel.SignUpViewModelFactory(SignUpViewModelImpl())
        ).get(SignUpViewModel::class.java)
    }

    companion object {
        const val EXTRA_FCM_TOKEN: String = "extra_fcm_token"
    }

    /**
     * Order matters here: callbackManager must exist before the Facebook button can be clicked or
     * onActivityResult forwards to it. setupGSO must assign auth and googleSignInClient before the
     * Google button or its result is handled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null && intent.hasExtra(EXTRA_FCM_TOKEN)) {
            fcmToken = intent.getStringExtra(EXTRA_FCM_TOKEN)!!
        }
        setupFacebookCallback()
        setListeners()
        setupGSO()
        // Both observers are bound to this activity's lifecycle, so state changes are delivered
        // only while it is active.
        viewModelSignIn.browseState.observe(this, ::updateUISignUp)
        viewModel.browseState.observe(this, ::updateUI)
    }

    override fun getLayout(): Int {
        return R.layout.activity_sign_up
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // RC_GOOGLE_SIGN_IN is the request code passed to startActivityForResult for the Google sign-in intent;
        // every other code is handed to the Facebook callback manager so its registered callback
        // fires.
        if (requestCode == Constants.RC_GOOGLE_SIGN_IN) {
            // getResult throws ApiException when the Google sign-in was cancelled or failed. That
            // case is only logged and Firebase is never contacted.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = task.getResult(ApiException::class.java)
                firebaseAuthWithGoogle(account.idToken!!)
            } catch (e: ApiException) {
                Timber.d("------->>>> Login failed ${e.message}")
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Hides the soft keyboard whenever a touch begins while an EditText has focus. The event is
     * still passed to super, so the tap reaches its target as usual.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        val view = currentFocus
        if (event?.action == MotionEvent.ACTION_DOWN && view is EditText) {
            hideKeyboard(view)
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Compares the clicked view against each known view reference, and the first match wins. Views
     * not listed here do nothing.
     */
    override fun onClick(v: View?) {
        when {
            v == btn_facebook_login -> {
                if (Constants.isNetworkAvailable()) {
                    facebookLogin()
                    // The Facebook login result arrives later through onActivityResult, so setting
                    // the type after launching the login still happens before any result is
                    // handled.
                    signUpType = SignUpType.GOOGLE_FACEBOOK
                } else {
                    showToast("No Internet connection")
                }
            }
            v == btn_google_login -> {
                if (Constants.isNetworkAvailable()) {
                    startActivityForResult(googleSignInClient.signInIntent, Constants.RC_GOOGLE_SIGN_IN)
                    signUpType = SignUpType.GOOGLE_FACEBOOK
                } else {
                    showToast("No Internet connection")
                }
            }
            v == btn_create -> {
                // Checks run in order: name, then email, then password. Only emptiness is tested,
                // so a value of spaces passes. Each failure shows one toast and starts nothing.
                val userName = et_name.text.toString()
                val pass = et_pass.text.toString()
                val email = et_email.text.toString()
                if (userName.isEmpty()) {
                    showToast("Please enter a valid Name !")
                    return
                }
                if (email.isEmpty()) {
                    showToast("Please enter valid email!")
                } else if (pass.isEmpty()) {
                    showToast("Please enter a valid Password")
                    return
                } else {
                    Constants.hideKeyboard(et_pass)
                    signUpType = SignUpType.EMAIL
                    // The result comes back on viewModel.browseState and is handled by updateUI.
                    viewModel.signUp(email, pass, userName)
                }

            }
            v == tv_show_hide_pass -> {
                // Compares against the shared PasswordTransformationMethod instance to tell
                // whether the password is currently masked. When it is, the text is revealed and
                // the icon switches to ic_hide. Otherwise it is masked again and the icon becomes
                // ic_show.
                if (et_pass.transformationMethod == PasswordTransformationMethod.getInstance()) {
                    et_pass.transformationMethod = HideReturnsTransformationMethod.getInstance();
                    tv_show_hide_pass.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.ic_hide,
                        0,
                        0,
                        0
                    )
                } else {
                    et_pass.transformationMethod = PasswordTransformationMethod.getInstance();
                    tv_show_hide_pass.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.ic_show,
                        0,
                        0,
                        0
                    )
                }
                // Puts the cursor at the end of the text after switching the transformation
                // method.
                et_pass.setSelection(et_pass.text.toString().length)
            }
            v == tv_already_have_acc -> {
                startActivity(Intent(this, SignInActivity::class.java))
                finish()
            }
        }
    }

    /**
     * These three fields are assigned in setupGSO, called from onCreate. They must not be read
     * before that.
     */
    private lateinit var gso: GoogleSignInOptions
    private lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var auth: FirebaseAuth

    /**
     * Asks Google for an ID token for the web client id, which the Firebase credential needs, plus
     * the user's email.
     */
    private fun setupGSO() {
        auth = Firebase.auth

        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        googleSignInClient = GoogleSignIn.getClient(this, gso)
        // When Firebase has no signed-in user, the Google client is signed out. The next sign-in
        // intent then does not reuse a cached Google account.
        if (auth.currentUser == null) googleSignInClient.signOut()
    }

    /**
     * Exchanges the Google ID token for a Firebase credential. After Firebase accepts it, the
     * Firebase user's email, display name and uid are sent to the backend through viewModelSignIn,
     * and the outcome is shown by updateUISignUp.
     */
    private fun firebaseAuthWithGoogle(idToken: String) {
        val acctCredential = GoogleAuthProvider.getCredential(idToken, null)
        auth.signInWithCredential(acctCredential).addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                val user = auth.currentUser
                if (user != null) {
                    val email = user.email!!
                    val userName = user.displayName!!

                    // Must run before putLoginType. A different previous user triggers
                    // clearAllPref, which would otherwise erase the login type just written.
                    checkPreviousUser(email)

                    PrefManager.putLoginType(Constants.LOGIN_TYPE_GMAIL)

                    // The Google path sends deviceType "android", while the Facebook path sends an
                    // empty string.
                    viewModelSignIn.userSignIn(
                        email = email,
                        socialId = user.uid,
                        type = "google",
                        username = userName,
                        token = idToken,
                        fcmId = fcmToken,
                        deviceType = "android"
                    )
                }
            } else {
                // A Firebase failure is only logged. No toast is shown and no loading state is
                // started.
                Timber.d("Login Failed ${task.exception}")
            }
        }
    }

    /**
     * All five views share this activity as their listener, so every click lands in onClick.
     */
    private fun setListeners() {
        btn_create.setOnClickListener(this)
        btn_facebook_login.setOnClickListener(this)
        btn_google_login.setOnClickListener(this)
        tv_show_hide_pass.setOnClickListener(this)
        tv_already_have_acc.setOnClickListener(this)
    }

    /**
     * Requests the email and public_profile read permissions. The outcome reaches the callback
     * registered in setupFacebookCallback after onActivityResult forwards it to callbackManager.
     */
    private fun facebookLogin() {
        LoginManager.getInstance().logInWithReadPermissions(
            this,
            arrayListOf("email", "public_profile")
        )
    }

    private lateinit var callbackManager: CallbackManager

    /**
     * Creates the callback manager and registers one callback with the shared LoginManager for
     * this activity's login results.
     */
    private fun setupFacebookCallback() {
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, object :
            FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                // When no current profile is available after a successful login, the login is
                // simply started again.
                val profile = Profile.getCurrentProfile()
                if (profile == null) {
                    facebookLogin()
                } else {
                    val fbUserName = profile.name
                    var fbEmail = ""
                    if (result != null) {
                        /* make the API call */
                        val request = GraphRequest.newMeRequest(
                            result.accessToken
                        ) { _, response ->

                            try {
                                val json = response?.jsonObject
                                if (json != null) {
                                    // getString throws JSONException when the response has no
                                    // "email" field, for example when the user did not grant email
                                    // access. That is caught below and only logged.
                                    fbEmail = json.getString("email")

                                    checkPreviousUser(fbEmail)

                                    PrefManager.putLoginType(Constants.LOGIN_TYPE_FACEBOOK)

                                    Timber.d(" FACEBOOK LOGIN  $fbEmail $fbUserName ${response.jsonObject}")

                                    viewModelSignIn.userSignIn(
                                        email = fbEmail,
                                        socialId = profile.id,
                                        type = "facebook",
                                        username = fbUserName!!,
                                        token = result.accessToken.token,
                                        fcmId = fcmToken,
                                        deviceType = ""
                                    )

                                } else {
                                    Timber.d("---->>>> FB SIGN UP NO EMAIL")
                                }

                            } catch (e: JSONException) {
                                Timber.d("---->>>> FB SIGN UP EXCEPTION ${e.message}")
                            }

                        }
                        /* Request parameters */
                        val parameters = Bundle()
                        // Limits the Graph response to the email field, which is the only value
                        // read from it.
                        parameters.putString("fields", "email")
                        request.parameters = parameters
                        request.executeAsync()
                    }
                }
            }

            override fun onCancel() {
                showToast("Login Cancelled")
            }

            override fun onError(error: FacebookException?) {
                showToast("Error")
                Timber.d("---->>>> FACEBOOK LOGIN ERROR ${error?.message}")
            }
        })
    }

    /**
     * Loading shows the progress indicator and Render passes the sign-in state on. Any other
     * ScreenState is ignored.
     */
    private fun updateUISignUp(screenState: ScreenState<SignInState>) {
        when (screenState) {
            ScreenState.Loading -> {
                showLoading()
            }
            is ScreenState.Render -> {
                processInventoryState(screenState.renderState)
            }
            else -> {}
        }
    }

    /**
     * Hides loading first, whatever the state. On a SUCCESS status code the returned user data is
     * saved and HomeActivity opens with the task stack cleared. The first status message is shown
     * as a toast whether or not the code was SUCCESS.
     */
    private fun processInventoryState(renderState: SignInState) {
        hideLoading()
        when (renderState) {
            is SignInState.Success -> {

                if (renderState.response.status.code == Constants.SUCCESS) {
                    PrefManager.setUserPref(renderState.response.data)
                    startActivity(Intent(this, HomeActivity::class.java))
                    finishAffinity()
                }
                showToast(renderState.response.status.message[0])
            }
            is SignInState.Failure -> {
                showToast(renderState.error)
            }
            is SignInState.Retry -> {
                showRetry(renderState.errorRetry, renderState.retry)
            }
        }
    }

    /**
     * Same routing as updateUISignUp, but for the email sign-up view model.
     */
    private fun updateUI(screenState: ScreenState<SignUpState>) {
        when (screenState) {
            ScreenState.Loading -> {
                showLoading()
            }
            is ScreenState.Render -> {
                processInventoryState(screenState.renderState)
            }
            else -> {}
        }
    }

    /**
     * A Success state with a status code other than SUCCESS shows nothing beyond hiding loading.
     * For EMAIL, the user is sent to SignInActivity to log in with the new account. For
     * GOOGLE_FACEBOOK, HomeActivity opens directly. In both cases finishAffinity clears the back
     * stack.
     */
    private fun processInventoryState(renderState: SignUpState) {
        hideLoading()
        when (renderState) {
            is SignUpState.Success -> {
                if (renderState.response.status.code == Constants.SUCCESS) {
                    when (signUpType) {
                        SignUpType.EMAIL -> {
                            startActivity(Intent(this, SignInActivity::class.java))
                            showToast(renderState.response.status.message[0])
                            showToast("Please sign to continue!")
                            finishAffinity()
                        }
                        SignUpType.GOOGLE_FACEBOOK -> {
                            startActivity(Intent(this, HomeActivity::class.java))
                            finishAffinity()
                        }
                        SignUpType.NONE -> {
                            showToast("ERROR!")
                        }
                    }
                }
            }
            is SignUpState.Failure -> {
                showToast(renderState.error)
            }
            is SignUpState.Retry -> {
                showRetry(renderState.errorRetry, renderState.retry)
            }
        }
    }

    private fun checkPreviousUser(currentMail: String) {
        // When a stored user exists and the email saved at logout differs, the Room tables and all
        // preferences are cleared so one account's data does not carry over to the next.
        if (PrefManager.isUserAvailable()) {
            if (PrefManager.getPreviousUserEmail() != currentMail) {
                // clear room db
                GroceryDatabase.getDatabase(this).clearAllTables()
                // clear shared preference
                PrefManager.clearAllPref()
            }
        }
    }
}
