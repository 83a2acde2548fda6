/*
 * Offers a menu of actions for one grocery item, where each row passes the item to the matching
 * listener callback and then closes the dialog. onCreateDialog makes a bare untitled window,
 * onCreateView inflates the option layout into it, and onViewCreated sets the title to the item
 * name and wires each row. Only the purchase row changes the item itself, flipping its purchase
 * flag before the callback.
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
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.quatetia.grocery.R
import com.quatetia.grocery.room.entity.GroceryDetail
import com.quatetia.grocery.util.Constants

class DialogItemOptions(
    private val item: GroceryDetail = GroceryDetail(), val listener: OnItemOptionsClick? = null,
    private val activityContext: Context = Constants.context
    ) :
    DialogFragment() {
    // The system restores a shown dialog through the no-argument constructor, without the caller's
    // listener; such a copy closes at once instead of failing to be rebuilt.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = LinearLayout(activityContext)
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val dialog = Dialog(activityContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_dialog_bg_insent_transparent)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_item_option, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The purchase row names the action it would take, so an item already marked purchased
        // offers the not-purchased label, and the other way round.
        if (item.isPurchase)
            view.findViewById<AppCompatTextView>(R.id.tv_purchased_item).text =
                getString(R.string.not_purchased_item)
        else
            view.findViewById<AppCompatTextView>(R.id.tv_purchased_item).text =
                getString(R.string.purchased_item)

        view.findViewById<AppCompatTextView>(R.id.tv_title).text = item.itemName

        // Each handler calls the listener before dismiss; with a null listener a row only closes
        // the dialog.
        view.findViewById<AppCompatTextView>(R.id.tv_edit_names_notes).setOnClickListener {
            listener?.onEditNameAndNotesClick(item)
            dismiss()
        }

        view.findViewById<AppCompatTextView>(R.id.tv_change_category).setOnClickListener {
            listener?.onChangeCategoryClick(item)
            dismiss()
        }

        view.findViewById<AppCompatTextView>(R.id.tv_edit_price_quality).setOnClickListener {
            listener?.onEditPriceAndQuantityClick(item)
            dismiss()
        }

        view.findViewById<AppCompatTextView>(R.id.tv_assign_store).setOnClickListener {
            listener?.onAssignStoreClick(item)
            dismiss()
        }

        view.findViewById<AppCompatTextView>(R.id.tv_purchased_item).setOnClickListener {

            // The flag is flipped on the instance passed to the constructor, so the callback
            // receives the item in its new state, e.g. false becomes true when an item is marked
            // purchased.
            item.isPurchase = !item.isPurchase

            listener?.onPurchasedItemClick(item)

            dismiss()
        }
    }

    /**
     * One callback per row, each handed the same item instance.
     */
    interface OnItemOptionsClick{
        fun onEditNameAndNotesClick(groceryDetail: GroceryDetail)
        fun onChangeCategoryClick(groceryDetail: GroceryDetail)
        fun onEditPriceAndQuantityClick(groceryDetail: GroceryDetail)
        fun onAssignStoreClick(groceryDetail: GroceryDetail)
        fun onPurchasedItemClick(groceryDetail: GroceryDetail)
    }
}
