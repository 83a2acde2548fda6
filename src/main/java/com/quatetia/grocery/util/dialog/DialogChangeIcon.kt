/*
 * Shows the catalogue icons in a dialog and gives the tapped icon's URL to the caller. Context,
 * listener and icons all come through the constructor. onCreateDialog makes a full-width window
 * with no title. onCreateView inflates the grid layout, and onViewCreated attaches the adapter.
 * The adapter's selectedIconUrl is read only at the moment Done is pressed.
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

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.quatetia.grocery.R
import com.quatetia.grocery.data.Icon
import com.quatetia.grocery.ui.home.addchangecategory.ChangeCategoryIconAdapter
import com.quatetia.grocery.util.Constants

/**
 * Grid of the catalogue icons; Done reports the chosen icon's URL, or "" when none was tapped.
 */
class DialogChangeIcon(
    private val activity: Context = Constants.context,
    private val listener: OnIconChangeListener? = null,
    icons: List<Icon>? = null
) : DialogFragment() {
    // The system restores a shown dialog through the no-argument constructor, without the caller's
    // listener; such a copy closes at once instead of failing to be rebuilt.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismiss()
    }

    /**
     * ArrayList copies the given icons, or starts empty when icons is null, so the grid then has
     * no rows. The adapter is created with the fragment, so it already exists before any view
     * does.
     */
    private val adapter = ChangeCategoryIconAdapter(ArrayList(icons ?: emptyList()))

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The empty ConstraintLayout is only the dialog's first content. DialogFragment later puts
        // the view returned by onCreateView into the dialog.
        val constraintLayout = ConstraintLayout(activity)
        constraintLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(constraintLayout)
        // The window spans the full width and takes its height from the content. The background
        // drawable replaces the default window frame.
        dialog.window?.setLayout(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_dialog_bg_insent_white)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_change_icon, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The grid's layout manager comes from the layout XML.
        view.findViewById<RecyclerView>(R.id.rv_icons).adapter = adapter

        view.findViewById<View>(R.id.tv_done).setOnClickListener {
            // The listener gets the adapter's current choice before dismiss, so it runs while the
            // dialog is still attached. Callers must treat an empty string as no change.
            listener?.onDoneClick(adapter.selectedIconUrl)
            dismiss()
        }

        view.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            // Cancel closes the dialog and does not call the listener.
            dismiss()
        }
    }

    /**
     * The caller implements this. It is called at most once per Done tap.
     */
    interface OnIconChangeListener {
        fun onDoneClick(newIcon: String)
    }
}
