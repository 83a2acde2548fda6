/*
 * Shows a titled dialog that asks for a budget amount and hands a nonzero number back to the
 * caller's listener. onCreateDialog builds a title-less window on the supplied context,
 * onCreateView inflates the budget layout, and onViewCreated fills in the title and wires the two
 * buttons. Done parses the field, rejects empty or zero input with a toast and keeps the dialog
 * open; otherwise it closes the dialog and then calls onAddBudgetDoneClick. Cancel only closes it,
 * so the listener hears nothing.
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

class DialogAddBudget(
    private val activity: Context = Constants.context,
    private val listener: OnAddBudgetDialogListener? = null,
    private val title: String = ""
) : DialogFragment() {
    // The system restores a shown dialog through the no-argument constructor, without the caller's
    // listener; such a copy closes at once instead of failing to be rebuilt.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismiss()
    }

    /**
     * The ConstraintLayout set as content is only a placeholder; DialogFragment later puts the
     * view returned by onCreateView into this dialog.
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

        // Applied after setContentView so the window spans the screen width and is only as tall as
        // its content.
        dialog.window?.setLayout(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // The window uses this drawable as its backdrop instead of the theme's default dialog
        // background.
        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_dialog_bg_insent_transparent)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // With the two-argument inflate, a null container yields the inflated layout itself; a
        // non-null container would get the layout attached and be returned instead.
        return inflater.inflate(R.layout.dialog_budget, container)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatTextView>(R.id.tv_dialog_title).text = title
        view.findViewById<AppCompatTextView>(R.id.tv_budget_done).setOnClickListener {
            // The text is used as typed, without trimming, so a lone space is not empty and then
            // fails parsing, ending up as zero.
            val etBudget = view.findViewById<AppCompatEditText>(R.id.et_budget).text.toString()
            if (etBudget.isNotEmpty()) {
                // For example "12.5" becomes 12.5 and is accepted, while "0.00" becomes 0.0 and is
                // rejected below.
                val budget = etBudget.toDoubleOrNull() ?: 0.0
                // Text that is not a number, such as a lone ".", counts as zero and is rejected
                // with it; a negative amount passes through to the listener.
                if (budget ==0.0) {
                    showToast(activity,"Budget should be greater than 0$!")
                    return@setOnClickListener
                }
                // The dialog is dismissed before the listener runs.
                dismiss()
                listener?.onAddBudgetDoneClick(budget)
            } else {
                showToast(activity,"Budget can't be empty!")
                return@setOnClickListener
            }
        }

        view.findViewById<AppCompatTextView>(R.id.tv_budget_cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Receives the parsed, nonzero budget once Done succeeds; never called on Cancel.
     */
    interface OnAddBudgetDialogListener {
        fun onAddBudgetDoneClick(budget: Double)
    }
}
