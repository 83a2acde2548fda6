/*
 * Binds the sub items of one ListDetailItemModel category into rows with a name, an optional note
 * and store, a strike-through when purchased, a favourite toggle, an edit button and a selection
 * checkbox. Checkbox and edit events go to OnSubItemOperationsListener with the row's adapter
 * position and this category's name, which the parent adapter uses to find the category. Each bind
 * resets every view it touches, since views are recycled across rows.
 */
package com.quatetia.grocery.ui.home.listdetail

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.R
import com.quatetia.grocery.room.entity.ListDetailItemModel
import com.quatetia.grocery.room.entity.ListDetailSubItemModel
import com.quatetia.grocery.util.makeGone
import com.quatetia.grocery.util.makeVisible

/**
 * The parent adapter passes its own list element, so isChecked and isFav changes made here or
 * there act on the same sub item objects.
 */
class ListDetailSubItemAdapter(
    private var item: ListDetailItemModel,
    private val listener: OnSubItemOperationsListener
) : RecyclerView.Adapter<ListDetailSubItemAdapter.ListDetailSubItemViewHolder>() {

    interface OnSubItemOperationsListener {
        fun onSubItemEditClick(subItemPosition: Int, category: String)
        fun onSelectedCountChange(subItemPosition: Int, category: String, isChecked: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListDetailSubItemViewHolder {

        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.rv_item_list_detail_sub_list, parent, false)
        return ListDetailSubItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListDetailSubItemViewHolder, position: Int) {
        holder.bind(item.subItemList[position])
    }

    override fun getItemCount() = item.subItemList.size

    inner class ListDetailSubItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(item: ListDetailSubItemModel) {

            itemView.findViewById<AppCompatTextView>(R.id.tv_item_name).text = item.itemTitle

            // When selection is hidden, the checkbox keeps whatever checked state it last had on a
            // recycled view.
            // A recycled view's old listener is dropped first, so setting the checked state below
            // reports nothing for the previous row.
            itemView.findViewById<CheckBox>(R.id.cb_is_selected).setOnCheckedChangeListener(null)
            if (item.showSelection) {

                itemView.findViewById<CheckBox>(R.id.cb_is_selected).makeVisible()

                itemView.findViewById<CheckBox>(R.id.cb_is_selected).isChecked =
                    item.isChecked

            } else {

                itemView.findViewById<CheckBox>(R.id.cb_is_selected).makeGone()

            }

            // The strike-through flag follows the item on a recycled view; other paint flags stay.
            val name = itemView.findViewById<AppCompatTextView>(R.id.tv_item_name)
            name.paintFlags = if (item.isPurchased) name.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                else name.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()

            // Note and store views are hidden for an item without them, so recycled rows show no
            // stale text.
            if (item.itemNote.isNotEmpty()) {

                itemView.findViewById<AppCompatTextView>(R.id.tv_note).makeVisible()
                itemView.findViewById<AppCompatTextView>(R.id.tv_note).text = item.itemNote

            } else itemView.findViewById<AppCompatTextView>(R.id.tv_note).makeGone()

            if (item.assignedStore.isNotEmpty()) {

                itemView.findViewById<AppCompatTextView>(R.id.tv_store).makeVisible()
                itemView.findViewById<AppCompatTextView>(R.id.tv_store).text = item.assignedStore

            } else itemView.findViewById<AppCompatTextView>(R.id.tv_store).makeGone()

            // The listener is attached after the checked state is restored, so only later changes
            // report. adapterPosition is read when the change happens, so it reflects the row's
            // position at that moment.
            itemView.findViewById<CheckBox>(R.id.cb_is_selected)
                .setOnCheckedChangeListener { compButton, isChecked ->

                    listener.onSelectedCountChange(
                        adapterPosition, this@ListDetailSubItemAdapter.item.category,
                        isChecked
                    )

                }

            // The icon is set from isFav on every bind, so a recycled row never keeps the previous
            // item's heart.
            itemView.findViewById<AppCompatTextView>(R.id.tv_fav)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                    if (item.isFav) R.drawable.ic_fav_red else R.drawable.ic_fav, 0, 0, 0
                )

            // Flips isFav on the model object and redraws only the icon; nothing is sent to the
            // listener or saved from here.
            itemView.findViewById<AppCompatTextView>(R.id.tv_fav).setOnClickListener {

                item.isFav = !item.isFav

                itemView.findViewById<AppCompatTextView>(R.id.tv_fav)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        if (item.isFav) R.drawable.ic_fav_red else R.drawable.ic_fav, 0, 0, 0
                    )

            }

            // Position plus category name are what the parent needs to locate the sub item,
            // because positions restart at 0 in each category.
            itemView.findViewById<AppCompatTextView>(R.id.tv_edit_tiem).setOnClickListener {
                listener.onSubItemEditClick(adapterPosition, this@ListDetailSubItemAdapter.item.category)

            }

        }
    }

}
