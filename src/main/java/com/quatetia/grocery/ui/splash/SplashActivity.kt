package com.quatetia.grocery.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseActivity
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.signin.SignInActivity
import com.quatetia.grocery.util.PrefManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.activity_splash
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The 2500 ms delay runs on the main thread. The coroutine is tied to the activity, so
        // closing the splash first cancels it.
        lifecycleScope.launch {
            delay(2500)

            var intent : Intent
            // A missing user pref gives a default User with an empty email, so a fresh install goes
            // to sign-in like a logged-out user; any stored email goes to HomeActivity.
            if (PrefManager.getUserPref()?.email != ""){
                intent = Intent(this@SplashActivity, HomeActivity::class.java)
            } else {
                intent = Intent(this@SplashActivity, SignInActivity::class.java)
            }

            startActivity(intent)
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finish()

        }

    }
}
