/*
 * Shows a change-password form, checks the three fields locally, and passes valid input to
 * ChangePasswordViewModel. The view model's ScreenState LiveData then drives the host
 * HomeActivity's loading indicator, toasts and retry prompt. Control runs from a click on done
 * through onClick's validation to viewModel.changePassword, and comes back through updateUI and
 * processInventoryState. The host must be a HomeActivity, because homeActivity casts the activity
 * to that type.
 */
package com.quatetia.grocery.ui.changepassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.quatetia.grocery.R
import com.quatetia.grocery.base.ScreenState
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.showToast

class ChangePasswordFragment : Fragment(), View.OnClickListener {

    /**
     * The cast runs on first use, not at attach time, so a host of any other type fails with
     * ClassCastException only when loading or a result first arrives.
     */
    private val homeActivity: HomeActivity by lazy { activity as HomeActivity }

    /**
     * ViewModelProvider scoped to this fragment returns the existing ChangePasswordViewModel if
     * there is one, so the factory and its new ChangePasswordViewModelImpl are used only the first
     * time.
     */
    private val viewModel: ChangePasswordViewModel by lazy {
        ViewModelProvider(
            this,
            ChangePasswordViewModel.ChangePassViewModelFactory(ChangePasswordViewModelImpl())
        ).get(ChangePasswordViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setListeners()
        // Each ScreenState the view model posts arrives in updateUI.
        viewModel.getBrowseState().observe(this, this::updateUI)
    }

    override fun onClick(v: View?) {
        // The clicked view is matched by equality against freshly looked-up views, so clicks from
        // any other registered view, such as cl_change_password, fall through with no action.
        when (v) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_cancel) -> activity?.onBackPressed()
            requireView().findViewById<AppCompatTextView>(R.id.tv_done) -> {
                val currentPass = requireView().findViewById<AppCompatEditText>(R.id.et_current_pass).text.toString()
                val newPass = requireView().findViewById<AppCompatEditText>(R.id.et_new_pass).text.toString()
                val confirmPass = requireView().findViewById<AppCompatEditText>(R.id.et_confirm_pass).text.toString()

                // The checks run in order and only the first failure is toasted; for example,
                // current "a", new "b" and confirm "" gives the confirm-password message. The
                // request starts only when all fields are filled and new equals confirm.
                when {
                    currentPass.isEmpty() -> activity?.let { showToast(it, "Please enter Current Password!") }
                    newPass.isEmpty() -> activity?.let { showToast(it, "Please enter New Password!") }
                    confirmPass.isEmpty() -> activity?.let { showToast(it, "Please enter Confirm Password!") }
                    newPass != confirmPass -> activity?.let { showToast(it, "New and Confirm Password does not match!") }
                    else -> viewModel.changePassword(currentPass, newPass, confirmPass)
                }
            }
        }
    }

    private fun setListeners() = with(requireView()) {
        findViewById<AppCompatTextView>(R.id.tv_cancel).setOnClickListener(this@ChangePasswordFragment)
        findViewById<AppCompatTextView>(R.id.tv_done).setOnClickListener(this@ChangePasswordFragment)
        findViewById<ConstraintLayout>(R.id.cl_change_password).setOnClickListener(this@ChangePasswordFragment)
    }

    /* Screen states handling - start */
    private fun updateUI(screenState: ScreenState<ChangePasswordState>?) {
        // Loading only shows the spinner, Render hands the outcome on, and anything else,
        // including null, is ignored.
        when (screenState) {
            ScreenState.Loading -> homeActivity.showLoading()
            is ScreenState.Render -> processInventoryState(screenState.renderState)
            else -> {}
        }
    }


    private fun processInventoryState(renderState: ChangePasswordState) {
        // Every outcome first hides the spinner that Loading showed.
        homeActivity.hideLoading()

        when (renderState) {
            is ChangePasswordState.Success -> {
                // A Success response can still carry a non-success code; in that case the screen
                // stays open and only the server's first message is shown.
                if (renderState.response.status.code == Constants.SUCCESS)
                    activity?.onBackPressed()
                homeActivity.showToast(renderState.response.status.message[0])
            }
            is ChangePasswordState.Failure -> homeActivity.showToast(renderState.error)
            is ChangePasswordState.Retry -> homeActivity.showRetry(renderState.errorRetry, renderState.retry)
        }
    }
}
