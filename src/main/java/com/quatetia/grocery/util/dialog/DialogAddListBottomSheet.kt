/*
 * Presents a bottom sheet that collects a name for a new list and passes it to the listener.
 * onViewCreated wires Cancel to close the sheet and Create to read the name field. An empty name
 * triggers a toast and leaves the sheet open; any other text, spaces included, goes to
 * onCreateClick before the sheet is dismissed.
 */
package com.quatetia.grocery.util.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.quatetia.grocery.R
import com.quatetia.grocery.util.showToast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class DialogAddListBottomSheet(private val listener: BottomSheetListLister? = null) :
    BottomSheetDialogFragment() {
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
    ): View? {
        // attachToRoot is false, so the inflated layout is returned unattached and the sheet
        // places it.
        return inflater.inflate(R.layout.bottom_sheet_create_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_create).setOnClickListener {
            val listName =
                requireView().findViewById<AppCompatEditText>(R.id.et_list_name).text.toString()

            if (listName.isEmpty()) {
                // The toast needs the hosting activity; if the fragment is detached, an empty name
                // is ignored without a message.
                activity?.let {
                    showToast(it,"Please enter List Name!")
                }
            } else {
                // Unlike the other dialogs here, the listener is called before dismiss.
                listener?.onCreateClick(listName)
                dismiss()
            }
        }
    }

    interface BottomSheetListLister {
        fun onCreateClick(listName: String)
    }
}
