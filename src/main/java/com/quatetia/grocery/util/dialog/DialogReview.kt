/*
 * Asks the user to rate the app, either by tapping one of three rating images, which report a
 * Rating value to the listener, or by opening an app store search. Maybe later closes without any
 * callback. The window is built untitled in onCreateDialog, and the review layout is inflated into
 * it in onCreateView. Every click handler ends by dismissing the dialog.
 */
package com.quatetia.grocery.util.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.quatetia.grocery.R
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.showToast

class DialogReview(
    private val activityContext: Context = Constants.context, private val listener: OnSelectRatingListener? = null
) : DialogFragment() {
    // The system restores a shown dialog through the no-argument constructor, without the caller's
    // listener; such a copy closes at once instead of failing to be rebuilt.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = ConstraintLayout(activityContext)
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val dialog = Dialog(activityContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_dialog_bg_insent_white)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_review, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<AppCompatTextView>(R.id.tv_maybe_later).setOnClickListener { dismiss() }

        // Each image maps to one enum constant; what a rating leads to is up to the listener.
        view.findViewById<AppCompatImageView>(R.id.img_rating_high).setOnClickListener {
            listener?.onRatingSelected(Rating.HIGH)
            dismiss()
        }

        view.findViewById<AppCompatImageView>(R.id.img_rating_medium).setOnClickListener {
            listener?.onRatingSelected(Rating.MEDIUM)
            dismiss()
        }

        view.findViewById<AppCompatImageView>(R.id.img_rating_low).setOnClickListener {
            listener?.onRatingSelected(Rating.LOW)
            dismiss()
        }

        view.findViewById<AppCompatTextView>(R.id.tv_rate_now).setOnClickListener {
            // Opens a market: URI. If no installed app handles that scheme, the user is told so.
            val intent = Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "market://search?q="
                )
            )
            // Only ActivityNotFoundException is caught; any other exception from startActivity is
            // not handled here.
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                showToast(activityContext, "No app store found")
            }
            // Runs whether the store opened or the toast was shown, so the dialog closes either
            // way; this button reports no rating to the listener.
            dismiss()
        }
    }

    interface OnSelectRatingListener {
        fun onRatingSelected(rating: Rating)
    }

    /**
     * Declared from low to high, so the ordinals are 0, 1 and 2 and compareTo orders the constants
     * by rating.
     */
    enum class Rating {
        LOW,
        MEDIUM,
        HIGH
    }
}
