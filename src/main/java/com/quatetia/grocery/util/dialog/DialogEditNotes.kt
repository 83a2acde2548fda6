/*
 * Edits the name and note of a GroceryDetail in a title-less dialog and returns the same object to
 * the listener. onViewCreated prefills both fields from groceryDetail and wires Cancel and Done.
 * Done requires a non-empty item name, then copies both fields into groceryDetail, closes the
 * dialog and calls onNotesDoneClick with it; the note may be left blank. Because the object is
 * changed in place, any other reference the caller holds to it sees the new values too.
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
import com.quatetia.grocery.room.entity.GroceryDetail
import com.quatetia.grocery.util.showToast
import com.quatetia.grocery.util.Constants

class DialogEditNotes(
    private val groceryDetail: GroceryDetail = GroceryDetail(),
    private val listener: OnEditNotesListener? = null,
    private val activity: Context = Constants.context
) : DialogFragment() {
    // The system restores a shown dialog through the no-argument constructor, without the caller's
    // listener; such a copy closes at once instead of failing to be rebuilt.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismiss()
    }

    /**
     * The ConstraintLayout is placeholder content; DialogFragment puts the view from onCreateView
     * into this dialog.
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

        // Called after setContentView so the window is full width and wraps its content's height.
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
        // A null container returns the inflated layout; a non-null one is returned with the layout
        // attached.
        return inflater.inflate(R.layout.dialog_edit_notes, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both fields start from the entity's current values so the user edits rather than retypes
        // them.
        view.findViewById<AppCompatEditText>(R.id.et_item_name).setText(groceryDetail.itemName)
        view.findViewById<AppCompatEditText>(R.id.et_notes).setText(groceryDetail.itemNote)

        // Cancel writes nothing, so groceryDetail keeps its old name and note.
        view.findViewById<AppCompatTextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        view.findViewById<AppCompatTextView>(R.id.tv_done).setOnClickListener {
            // Only the item name field is checked; an empty note is accepted.
            if (view.findViewById<AppCompatEditText>(R.id.et_item_name).text!!.isEmpty()) {
                showToast(activity,"Notes must not be empty!")
                return@setOnClickListener
            }
            // Both fields are written into groceryDetail only once the check passes.
            groceryDetail.itemName = view.findViewById<AppCompatEditText>(R.id.et_item_name).text.toString()
            groceryDetail.itemNote = view.findViewById<AppCompatEditText>(R.id.et_notes).text.toString()

            // The dialog closes first, then the listener gets the updated object.
            dismiss()

            listener?.onNotesDoneClick(groceryDetail)
        }
    }

    /**
     * Receives the same GroceryDetail instance passed in, with its name and note already
     * overwritten.
     */
    interface OnEditNotesListener {
        fun onNotesDoneClick(groceryDetail: GroceryDetail)
    }
}
