package com.quatetia.grocery.ui.splash

import android.content.Intent
import android.os.Bundle
import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseActivity
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.signin.SignInActivity
import com.quatetia.grocery.util.PrefManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.activity_splash
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The 2500 ms delay runs on the main thread. The coroutine scope is not tied to the
        // activity, so it still fires if the activity is closed first.
        CoroutineScope(Dispatchers.Main).launch {
            delay(2500)

            var intent : Intent
            // A null user pref gives null, and null != "" is true, so a missing user pref still
            // routes to HomeActivity. Only an empty email goes to sign-in.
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
