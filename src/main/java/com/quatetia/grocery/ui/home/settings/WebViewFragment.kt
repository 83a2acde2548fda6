/*
 * Shows a web page chosen by the integer stored under Constants.TYPE in the fragment arguments.
 * The contact, privacy policy and terms of use types each set their own title and page address.
 * The fragment is added on top of another screen, and the tv_back button goes back through the
 * activity.
 */
package com.quatetia.grocery.ui.home.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseFragment
import com.quatetia.grocery.util.Constants

class WebViewFragment : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty listener takes taps on the root layout, so they do not reach the views of the
        // fragment underneath.
        requireView().findViewById<ConstraintLayout>(R.id.cl_web_view).setOnClickListener { }
        requireView().findViewById<AppCompatTextView>(R.id.tv_back).setOnClickListener {
            activity?.onBackPressed()
        }

        // The address stays empty when there are no arguments or the type matches none of the
        // cases. In that case the title is also left unchanged.
        var url = ""
        if (arguments != null) {
            // getInt returns 0 when the key is missing.
            when (requireArguments().getInt(Constants.TYPE)) {
                Constants.TYPE_CONTACT_US -> {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_title).text =
                        getText(R.string.contact_us)
                    url = "https://app-docs.example/contact/"
                }

                Constants.TYPE_PRIVACY_POLICY -> {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_title).text =
                        getString(R.string.privacy_policy)
                    url = "https://app-docs.example/privacy-policy/"
                }

                Constants.TYPE_TERMS_OF_USE -> {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_title).text =
                        getString(R.string.terms_of_use)
                    url = "https://app-docs.example/terms-of-use/"
                }
            }
        }
        requireView().findViewById<WebView>(R.id.web_view).apply {
            settings.javaScriptEnabled = true
            loadUrl(url)
            // With a WebViewClient set, links that are followed load inside this WebView instead
            // of opening another app.
            webViewClient = WebViewClient()
        }

    }

}
