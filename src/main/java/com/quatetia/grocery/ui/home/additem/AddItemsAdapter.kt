/*
 * Shows a list of items in a RecyclerView, each with its name and a check box, and tracks which
 * ones the user checks. The checked state lives in each Item's isSelected field, so the row views
 * only mirror it. Because of this, getCheckedItems can read the result straight from the list,
 * even for rows scrolled off screen. updateAdapter keeps the given list itself and redraws
 * everything, while addItem appends one item and animates only that row.
 */
package com.quatetia.grocery.ui.home.additem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.quatetia.grocery.R
import com.quatetia.grocery.data.Item
import com.quatetia.grocery.room.entity.GroceryDetail

class AddItemsAdapter(
    private var itemsList: ArrayList<Item>,
    private var alreadyAddedList: ArrayList<GroceryDetail>
) :
    RecyclerView.Adapter<AddItemsAdapter.ItemViewHolder>() {


    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            item: Item
        ) {
            itemView.findViewById<AppCompatTextView>(R.id.tv_item_name).text =
                item.name
            // The listener is attached before isChecked is set on purpose. Setting isChecked fires
            // the listener, and at that point the listener already writes to this item, with the
            // value it already has. If the order were reversed, a recycled row's old listener
            // would copy this item's state onto the previously bound item.
            itemView.findViewById<AppCompatCheckBox>(R.id.cb_is_item_selected)
                .setOnCheckedChangeListener { compoundButton: CompoundButton, isSelected: Boolean ->
                    item.isSelected = isSelected
                }
            itemView.findViewById<AppCompatCheckBox>(R.id.cb_is_item_selected).isChecked =
                item.isSelected
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.rv_item_add_items, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(itemsList[position])
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    fun getCheckedItems():ArrayList<Item>{
        val checkedList= arrayListOf<Item>()
        itemsList.forEach {
            if (it.isSelected){
                checkedList.add(it)
            }
        }
        return checkedList
    }

    fun updateAdapter(list: ArrayList<Item>) {
        this.itemsList = list
        notifyDataSetChanged()
    }

    fun addItem(item: Item){
        itemsList.add(item)
        // After the add, the new item is the last one, so its index is size - 1. For example,
        // three items become four, and position 3 is inserted.
        notifyItemInserted(itemsList.size-1)
    }
}
