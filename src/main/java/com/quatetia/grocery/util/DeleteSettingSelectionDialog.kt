package com.quatetia.grocery.util

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.quatetia.grocery.R

/**
 * The listener is held in a constructor field, not in arguments, so a dialog re-created by the
 * system through the no-arg path has no listener and closes (see onCreate).
 */
class DeleteSettingSelectionDialog(private var onSelectionClickListener: OnSelectionClickListener? = null) :
    DialogFragment() {
    // The system restores a shown dialog through the no-argument constructor, without the caller's
    // listener; such a copy closes at once instead of failing to be rebuilt.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (onSelectionClickListener == null) dismiss()
    }

    private var screenType = 0
    interface OnSelectionClickListener {
        fun onDeleteClick()
        fun onSettingClick()
    }

    /**
     * screenType defaults to 0 when the single-argument constructor is used.
     */
    constructor(screenType: Int, onSelectionClickListener: OnSelectionClickListener) : this(
        onSelectionClickListener
    ) {
        this.screenType = screenType
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_setting_delete, container, false)
        // Keeping the instance across configuration changes preserves the listener held in the
        // constructor field.
        retainInstance = true
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //settings
        this.view!!.findViewById<AppCompatTextView>(R.id.dialog_setting_icon).setOnClickListener {
            // The listener runs before dismissal, so it is called even if the dialog is closing.
            onSelectionClickListener?.onSettingClick()
            dialog?.dismiss()
        }


        //delete
        this.view!!.findViewById<AppCompatTextView>(R.id.dialog_delete_icon).setOnClickListener {
            onSelectionClickListener?.onDeleteClick()
            dialog?.dismiss()
        }
    }
}
