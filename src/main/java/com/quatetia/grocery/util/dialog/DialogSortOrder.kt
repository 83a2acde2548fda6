package com.quatetia.grocery.util.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.quatetia.grocery.R
import com.quatetia.grocery.ui.home.listsettings.ListSettingsActivity

/**
 * Ascending or Descending for one sort setting; the choice is reported with the sortType the
 * dialog was opened for, then the dialog closes.
 */
class DialogSortOrder(
    private val listener: OnSortOrderSelectListener? = null,
    private val sortType: ListSettingsActivity.SortType = ListSettingsActivity.SortType.CATEGORY
) : DialogFragment() {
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
        // For a dialog the container is null, so the view is returned without being attached.
        val view = inflater.inflate(R.layout.dialog_sort_order, container)
        // A transparent window background lets the layout's own shape show in place of the default
        // dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tv_ascending).setOnClickListener {
            // The default CATEGORY sortType applies only to a copy restored without arguments, and
            // that copy is dismissed in onCreate.
            listener?.onAscendingClick(sortType)
            dismiss()
        }

        view.findViewById<View>(R.id.tv_descending).setOnClickListener {
            listener?.onDescendingClick(sortType)
            dismiss()
        }
    }

    interface OnSortOrderSelectListener {
        fun onAscendingClick(sortType: ListSettingsActivity.SortType)
        fun onDescendingClick(sortType: ListSettingsActivity.SortType)
    }
}
