/*
 * Forgot-password screen. The send button reads the email field and, if it is not empty, asks the
 * view model to send the request; otherwise a toast asks for the email. The activity observes
 * browseState, showing progress for Loading and a toast or a retry prompt for each rendered
 * result. The view model comes lazily from ViewModelProvider with a factory, so it outlives a
 * recreated activity.
 */
package com.quatetia.grocery.ui.forgotpassword

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider

import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseActivity
import com.quatetia.grocery.base.ScreenState

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class ForgotPasswordActivity : BaseActivity(), View.OnClickListener, CoroutineScope {
    private val viewModel: ForgotPassViewModel by lazy {
        ViewModelProvider(
            this, ForgotPassViewModel.ForgotPassViewModelFactory(
                ForgotPassViewModelImpl()
            )
        ).get(ForgotPassViewModel::class.java)
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    override fun getLayout(): Int {
        return R.layout.activity_forgot_password
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setListeners()
        // With this activity as lifecycle owner, states arrive only while it is active, and a
        // recreated activity receives the latest state again.
        viewModel.browseState.observe(this, { state -> updateUI(state) })
    }

    override fun onClick(v: View?) {
        when (v) {
            // The clicked view is matched against the button looked up by id, since btn_send is
            // the only view given this listener.
            findViewById<AppCompatButton>(R.id.btn_send) -> {
                val email = findViewById<AppCompatEditText>(R.id.et_email).text.toString()

                if (email.isEmpty()) {
                    showToast("Please enter E-mail")
                } else if (email.isNotEmpty()) {
                    viewModel.forgotPassword(email)
                } else showToast("Please enter E-mail")
            }
        }
    }

    private fun updateUI(screenState: ScreenState<ForgotPassState>) {
        when (screenState) {
            ScreenState.Loading -> showLoading()
            is ScreenState.Render -> processInventoryState(screenState.renderState)
            else -> {}
        }
    }

    private fun processInventoryState(renderState: ForgotPassState) {
        // Any rendered result ends the loading shown for Loading.
        hideLoading()
        when (renderState) {
            is ForgotPassState.Success -> showToast(renderState.message)
            is ForgotPassState.Failure -> showToast(renderState.error)
            is ForgotPassState.Retry -> showRetry(renderState.errorRetry, renderState.retry)
        }
    }

    private fun setListeners() {
        findViewById<AppCompatButton>(R.id.btn_send).setOnClickListener(this)
    }
}
