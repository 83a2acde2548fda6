/*
 * Builds the upsell dialog on the given context. onCreateDialog makes a window with no title that
 * fills the width. onCreateView fills that window from the dialog_upgrade layout, and
 * onViewCreated wires the two buttons. The constructor's listener is the only way the choice
 * leaves the dialog.
 */
package com.quatetia.grocery.util.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.quatetia.grocery.R
import com.quatetia.grocery.util.Constants

/**
 * Premium upsell: Upgrade tells the listener and closes, Cancel only closes.
 */
class DialogUpgrade(
    private val activityContext: Context = Constants.context,
    private val listener: UpgradeDialogListener? = null
) : DialogFragment() {
    // The system restores a shown dialog through the no-argument constructor, without the caller's
    // listener; such a copy closes at once instead of failing to be rebuilt.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This empty layout is only the first content. The view returned by onCreateView then
        // replaces it in the dialog.
        val layout = ConstraintLayout(activityContext)
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val dialog = Dialog(activityContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        // The width is MATCH_PARENT and the height is WRAP_CONTENT, so the window is as wide as
        // the screen and as tall as the inflated layout.
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The background drawable replaces the default window frame.
        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_dialog_bg_insent_white)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_upgrade, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tv_upgrade).setOnClickListener {
            // The call happens before dismiss, so the listener runs while the dialog is still
            // shown. The ?. call skips it when the listener is null.
            listener?.onUpgradeClick()
            dismiss()
        }

        view.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The caller implements this. onUpgradeClick fires once for each Upgrade tap.
     */
    interface UpgradeDialogListener {
        fun onUpgradeClick()
    }
}
