/*
 * Shows a dialog for editing a single name, prefilled with storeName under a caller-supplied title
 * that defaults to "Edit Name". The window is built title-less, full width and as tall as its
 * content, with the layout inflated into it afterwards. Done closes the dialog and sends the
 * field's text to onEditNameDoneClick when it is not empty, or shows a toast and stays open when
 * it is; Cancel just closes.
 */
package com.quatetia.grocery.util.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.quatetia.grocery.R
import com.quatetia.grocery.util.showToast
import com.quatetia.grocery.util.Constants

class DialogEditName(
    private val activity: Context = Constants.context,
    private val listener: OnEditNameDialogListener? = null,
    private val title: String = "Edit Name",
    private val storeName: String = ""
) : DialogFragment() {
    // The system restores a shown dialog through the no-argument constructor, without the caller's
    // listener; such a copy closes at once instead of failing to be rebuilt.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismiss()
    }

    /**
     * The ConstraintLayout is only placeholder content; DialogFragment replaces it with the view
     * from onCreateView.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val constraintLayout = ConstraintLayout(activity)
        constraintLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val dialog = Dialog(activity)

        // request to remove title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // setting custom layout to dialog
        dialog.setContentView(constraintLayout)

        // Must follow setContentView; width fills the screen, height follows the content.
        dialog.window?.setLayout(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_dialog_bg_insent_transparent)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A null container yields the inflated layout; a non-null one gets it attached and is
        // returned.
        return inflater.inflate(R.layout.dialog_edit_name, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Prefilled so the user edits the existing name; with the default storeName the field
        // starts blank.
        requireView().findViewById<AppCompatEditText>(R.id.et_input).setText(storeName)
        requireView().findViewById<AppCompatTextView>(R.id.tv_dialog_title).text = title

        requireView().findViewById<AppCompatTextView>(R.id.tv_done).setOnClickListener {
            // The text is not trimmed, so "  " counts as a valid name.
            val etName = requireView().findViewById<AppCompatEditText>(R.id.et_input).text.toString()
            if (etName.isNotEmpty()) {
                // The dialog is dismissed before the callback, as in DialogAddBudget.
                dismiss()
                listener?.onEditNameDoneClick(etName)
            } else {
                showToast(activity,"Name can't be empty!")
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Receives the non-empty name exactly as typed.
     */
    interface OnEditNameDialogListener {
        fun onEditNameDoneClick(name: String)
    }
}
