/*
 * Lets the user choose how items are crossed off, single tap or multiple tap, on a dialog with a
 * transparent window background. Each of the two options calls its own listener method with the
 * matching SettingsFragment.SelectionType and then closes the dialog. Nothing about the choice is
 * stored in this class; it exists only in that listener call.
 */
package com.quatetia.grocery.util.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment

import com.quatetia.grocery.R
import com.quatetia.grocery.ui.home.settings.SettingsFragment

class DialogCrossOffItems(private val listener: OnCrossOffItemsSelectionListener? = null) :
    DialogFragment() {
    // The system restores a shown dialog through the no-argument constructor, without the caller's
    // listener; such a copy closes at once instead of failing to be rebuilt.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_cross_off_items_selection, container)
        // DialogFragment creates its dialog before onCreateView, so the window can be reached
        // here; clearing its background leaves only the layout's own drawing visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatTextView>(R.id.tv_single_tap).setOnClickListener {
            // Each button passes a fixed type, so a listener that treats both methods alike can
            // rely on the argument alone.
            listener?.onSingleTapClick(SettingsFragment.SelectionType.SINGLE)
            dismiss()
        }

        view.findViewById<AppCompatTextView>(R.id.tv_multi_tap).setOnClickListener {
            listener?.onMultipleTapClick(SettingsFragment.SelectionType.MULTIPLE)
            dismiss()
        }
    }

    /**
     * One method per option; each is called exactly once per tap, before the dialog closes.
     */
    interface OnCrossOffItemsSelectionListener {
        fun onSingleTapClick(selectionType: SettingsFragment.SelectionType)
        fun onMultipleTapClick(selectionType: SettingsFragment.SelectionType)
    }
}
