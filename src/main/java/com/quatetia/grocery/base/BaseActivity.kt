/*
 * Base screen that loads a shared shell layout with a toolbar, bottom navigation, container and
 * progress bar, then adds the subclass layout from getLayout into the container. Subclasses may
 * override the two flags to show the toolbar or the bottom navigation. The loading and retry
 * helpers use the shell's progress bar and container, and the logout prompt is built on
 * showAlertDialog.
 */
package com.quatetia.grocery.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.cp67.utils.RetryInterface
import com.quatetia.grocery.R
import com.quatetia.grocery.util.DialogListener
import com.quatetia.grocery.util.makeGone
import com.quatetia.grocery.util.makeVisible
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.Snackbar.LENGTH_INDEFINITE
import kotlinx.android.synthetic.main.activity_base.*

abstract class BaseActivity: AppCompatActivity(), BaseView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)

        base_toolbar.visibility = if(requiredDefaultToolbar()) VISIBLE else GONE

        bottom_navigation.visibility = if(requiredBottomNavigation()) VISIBLE else GONE
        // The inflated view goes in at index 0, ahead of any other container children, so those
        // draw above it; with a null parent, the layout's root layout parameters are not applied.
        base_container.addView(
            LayoutInflater.from(this).inflate(getLayout(), null, false),
            0
        )
    }

    abstract fun getLayout(): Int

    override fun requiredDefaultToolbar() = false

    override fun requiredBottomNavigation() = false

    override fun showLoading() {
        // FLAG_NOT_TOUCHABLE makes the window ignore all touches until hideLoading clears it, so
        // every showLoading needs a matching hideLoading or the screen stays unresponsive.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        progressBar.makeVisible()
    }

    override fun hideLoading() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        progressBar.makeGone()
    }

    override fun showRetry(message: String, retry: RetryInterface) {
        // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed or its retry action is
        // tapped, and tapping the action calls retry.onRetry.
        val snackBar = Snackbar.make(
            base_container, message,
            LENGTH_INDEFINITE
        )
        snackBar.setAction(getString(R.string.retry)) { retry.onRetry() }
        snackBar.setActionTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        snackBar.show()
    }

    override fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun showToast(message: Int) {
        Toast.makeText(this, message.toString(), Toast.LENGTH_LONG).show()
    }

    override fun showLogoutDialog() {
        val message = getString(R.string.msg_logout)
        val positiveBtnText = getString(R.string.ok)
        val negativeBtnText = getString(R.string.dialog_btn_cancel)

        showAlertDialog(
            message,
            positiveBtnText,
            negativeBtnText,
            object : DialogListener {
                override fun onOkClicked() {
                    logoutUser()
                }

                override fun onCancelClicked() {
                }

            }
        )


    }

    fun logoutUser() {
    }

    /**
     * Shows alert dialog
     */
    fun showAlertDialog(
        message: String,
        positiveText: String?,
        negativeText: String?,
        alertListener: DialogListener?
    ) {

        // Clears the touch block and the spinner first, so the screen is not left locked once the
        // dialog closes.
        hideLoading()

        // With a null listener, both buttons only close the dialog.
        val dialog: AlertDialog = AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(positiveText) { _, _ ->
                alertListener?.onOkClicked()
            }.setNegativeButton(negativeText) { _, _ ->
                alertListener?.onCancelClicked()
            }
            .create()
        dialog.show()
    }

}
