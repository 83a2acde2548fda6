/*
 * Shows the settings screen: it loads saved preferences into the labels and the notification
 * switch, then sends every tap through the single onClick, which compares the tapped view by
 * identity. Taps either stack another fragment over R.id.container, open a dialog, or log out.
 * Choices are written to PrefManager straight away, so onViewCreated can show them again on the
 * next visit. Turning the switch on may also ask for the runtime notification permission through a
 * launcher that is registered when the fragment is constructed.
 */
package com.quatetia.grocery.ui.home.settings

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import com.facebook.login.LoginManager
import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseActivity
import com.quatetia.grocery.base.BaseFragment
import com.quatetia.grocery.ui.changepassword.ChangePasswordFragment
import com.quatetia.grocery.ui.home.upgrade.UpgradeFragment
import com.quatetia.grocery.ui.signin.SignInActivity
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.DialogListener
import com.quatetia.grocery.util.PrefManager
import com.quatetia.grocery.util.dialog.DialogCrossOffItems
import com.quatetia.grocery.util.dialog.DialogReview
import com.quatetia.grocery.util.makeGone
import com.quatetia.grocery.util.makeVisible
import com.quatetia.grocery.util.showToast
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.notbytes.barcode_reader.BarcodeReaderActivity

class SettingsFragment : BaseFragment(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * This is a runtime permission only from API 33 (TIRAMISU), so onCheckedChanged asks for it
     * only on those versions.
     */
    private val notificationPermission = Manifest.permission.POST_NOTIFICATIONS

    /**
     * The launcher is registered in a field initializer, which runs before the fragment is
     * created, as registerForActivityResult requires. The callback gets true when the permission
     * is granted. Only a denial has a visible effect, which is the toast.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        if (!it)
            Toast.makeText(
                requireContext(),
                "Please provide Notification permission",
                Toast.LENGTH_SHORT
            ).show()
    }

    companion object {
        /**
         * The return type is BaseFragment, so callers that host it see only the base type.
         */
        fun newInstance(): BaseFragment {
            return SettingsFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance, including the registered launcher, is kept across configuration changes
        // instead of being rebuilt.
        retainInstance = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ((requireActivity()) as BaseActivity).findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId =R.id.action_settings
        setListeners()
        // Only an email login shows the change-password entry.
        if (PrefManager.getLoginType() == Constants.LOGIN_TYPE_EMAIL)
            requireView().findViewById<AppCompatTextView>(R.id.tv_change_password).makeVisible()
        else
            requireView().findViewById<AppCompatTextView>(R.id.tv_change_password).makeGone()
        // setListeners has already run at this point. If the saved value differs from the switch's
        // current state, this assignment calls onCheckedChanged, which stores the same value again
        // and may start the permission request.
        requireView().findViewById<SwitchCompat>(R.id.sw_show_notification).isChecked =
            PrefManager.getShowNotification()
        // Any stored cross-off type other than TYPE_SINGLE is shown as multi tap.
        requireView().findViewById<AppCompatTextView>(R.id.tv_cross_off_items_info).text =
            if (PrefManager.getCrossOffItemsType() == Constants.TYPE_SINGLE) getString(R.string.single_tap) else getString(
                R.string.multi_tap
            )
    }

    /**
     * Any result that is not RESULT_OK shows the error toast, whatever the request code. For
     * example, RESULT_CANCELED from any launched activity ends up in the else branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val barcode: Barcode
        when {
            resultCode == Activity.RESULT_OK -> {
                if (requestCode == Constants.SCANNER_REQUEST_CODE) {
                    if (data != null) {
                        // SCANNER_REQUEST_CODE is treated as a barcode scan; a missing captured-barcode
                        // extra throws here instead of showing a toast.
                        barcode = data.getParcelableExtra(BarcodeReaderActivity.KEY_CAPTURED_BARCODE)!!
                        Toast.makeText(requireContext(), barcode.rawValue, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }

            else -> Toast.makeText(requireContext(), "error in  scanning", Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun onClick(v: View?) {
        // Each branch looks the view up again with findViewById and compares it to the tapped view
        // by reference.
        if (v == requireView().findViewById<AppCompatTextView>(R.id.tv_change_password)) {
            // The fragment is added with add rather than replace, so this screen stays underneath.
            // Its back stack entry lets Back remove the new fragment again.
            activity?.supportFragmentManager?.beginTransaction()
                ?.add(R.id.container, ChangePasswordFragment())?.addToBackStack(
                    "changePassword"
                )?.commit()
        } else if (v == requireView().findViewById<AppCompatTextView>(R.id.tv_log_out)) {
            (requireActivity() as BaseActivity).showAlertDialog("Log out from Application ?",
                "Log Out",
                "Cancel",
                object : DialogListener {
                    override fun onOkClicked() {
                        // A Google login signs out of Firebase and a Facebook one out of Facebook;
                        // other types only clear the local preferences below.
                        when (PrefManager.getLoginType()) {
                            Constants.LOGIN_TYPE_GMAIL -> Firebase.auth.signOut()
                            Constants.LOGIN_TYPE_FACEBOOK -> {
                                LoginManager.getInstance().logOut()
                            }
                        }
                        // The current email is saved as the previous user before it is blanked on
                        // the next line.
                        PrefManager.putPreviousUserEmail(PrefManager.getUserPref()?.email!!)
                        // The stored user object is kept, and only its email is cleared.
                        PrefManager.setUserPref(PrefManager.getUserPref()?.apply {
                            this.email = ""
                        }!!)
                        // The stored subscription details are reset to two empty strings and a
                        // zero.
                        PrefManager.setSubscribeDetail("", "", 0)
                        startActivity(Intent(activity, SignInActivity::class.java))
                        // finishAffinity closes this activity and every activity below it in the
                        // same affinity, so Back cannot return to the signed-in screens after the
                        // sign-in screen opens.
                        activity?.finishAffinity()
                    }

                    override fun onCancelClicked() {
                    }
                })
        } else if (v == requireView().findViewById<AppCompatTextView>(R.id.tv_rate_us)) {
            activity?.supportFragmentManager?.let {
                // Each of the three ratings only maps to a word shown as a toast. Nothing is
                // stored.
                DialogReview(requireActivity(),
                    object : DialogReview.OnSelectRatingListener {
                        override fun onRatingSelected(rating: DialogReview.Rating) {
                            val ratingStr = when (rating) {
                                DialogReview.Rating.LOW -> "Sad"
                                DialogReview.Rating.MEDIUM -> "Normal"
                                DialogReview.Rating.HIGH -> "Happy"
                            }
                            activity?.showToast(ratingStr)
                        }
                    }).show(it, "dialog_review")
            }
        } else if (v == requireView().findViewById<AppCompatTextView>(R.id.tv_cross_off_limits) || v == requireView().findViewById<AppCompatTextView>(
                R.id.tv_cross_off_items_info
            )
        ) {
            activity?.supportFragmentManager?.let {
                // The label and the preference are updated as soon as one option is chosen. The
                // enum value passed in is not read here.
                DialogCrossOffItems(object : DialogCrossOffItems.OnCrossOffItemsSelectionListener {
                    override fun onSingleTapClick(selectionType: SelectionType) {
                        requireView().findViewById<AppCompatTextView>(R.id.tv_cross_off_items_info).text =
                            getString(R.string.single_tap)
                        // These are the values read back in onViewCreated to choose the label.
                        PrefManager.putCrossOffItemsType(Constants.TYPE_SINGLE)

                    }

                    override fun onMultipleTapClick(selectionType: SelectionType) {
                        requireView().findViewById<AppCompatTextView>(R.id.tv_cross_off_items_info).text =
                            getString(R.string.multi_tap)
                        PrefManager.putCrossOffItemsType(Constants.TYPE_MULTIPLE)
                    }

                }).show(it, "crossOffItemsDialog")
            }
        } else if (v == requireView().findViewById<AppCompatTextView>(R.id.tv_upgrade_account)) {
            // Opened the same way as change password: added on top, with its own back stack name.
            activity?.supportFragmentManager?.beginTransaction()
                ?.add(
                    R.id.container,
                    UpgradeFragment()
                )?.addToBackStack("upgrade")?.commit()
        } else if (v == requireView().findViewById<AppCompatTextView>(R.id.tv_contact_us)) {
            activity?.supportFragmentManager?.beginTransaction()?.add(
                R.id.container, WebViewFragment().apply {
                    // The TYPE argument is read back in WebViewFragment.onViewCreated to choose
                    // the title and the page.
                    val args = Bundle()
                    // TYPE_CONTACT_US selects the contact page in WebViewFragment; TYPE_PRIVACY_POLICY
                    // selects the privacy policy.
                    args.putInt(Constants.TYPE, Constants.TYPE_CONTACT_US)
                    this.arguments = args
                }
            )?.addToBackStack("webView")?.commit()
        } else if (v == requireView().findViewById<AppCompatTextView>(R.id.tv_privacy_policy)) {
            // This uses the same "webView" back stack name as contact us, and only the TYPE value
            // differs.
            activity?.supportFragmentManager?.beginTransaction()?.add(
                R.id.container, WebViewFragment().apply {
                    val args = Bundle()
                    args.putInt(Constants.TYPE, Constants.TYPE_PRIVACY_POLICY)
                    this.arguments = args
                }
            )?.addToBackStack("webView")?.commit()
        }
    }

    /**
     * Every view uses this fragment as its listener, so each click ends up in onClick or
     * onCheckedChanged. This must run after onCreateView, because requireView throws before a view
     * exists.
     */
    private fun setListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_log_out).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_change_password)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_cross_off_limits)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_rate_us).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_info).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_upgrade_account)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_privacy_policy)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_contact_us).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_cross_off_items_info)
            .setOnClickListener(this)
        requireView().findViewById<SwitchCompat>(R.id.sw_show_notification)
            .setOnCheckedChangeListener(this)
    }

    /**
     * all returns true only when every listed permission is granted. With no arguments it returns
     * true.
     */
    private fun Context.hasPermissions(vararg permissions: String): Boolean =
        permissions.all {
            ActivityCompat.checkSelfPermission(
                this,
                it
            ) == PackageManager.PERMISSION_GRANTED
        }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.sw_show_notification -> {
                // The switch state is stored as soon as it changes, before any permission check.
                PrefManager.putShowNotificationCount(isChecked)
            }
        }
        // The request runs only when the switch is turned on, on API 33 or later, and only if the
        // permission is still missing. Turning it off never asks.
        if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!requireContext().hasPermissions(notificationPermission))
                notificationPermissionLauncher.launch(
                    notificationPermission
                )
        }
    }

    /**
     * The cross-off dialog callbacks receive these values.
     */
    enum class SelectionType {
        SINGLE,
        MULTIPLE
    }
}
