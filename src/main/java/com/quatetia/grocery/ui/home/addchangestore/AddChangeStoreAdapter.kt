package com.quatetia.grocery.ui.home.addchangestore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.R
import com.quatetia.grocery.room.entity.LocalStore

/**
 * Single-choice list of stores; the chosen row is tracked by position, and replacing the list moves
 * that position to the same store.
 */
class AddChangeStoreAdapter(
    var storeList: ArrayList<LocalStore>,
    private val listener: OnStoreClickListener
) : RecyclerView.Adapter<AddChangeStoreAdapter.StoreViewHolder>() {

    inner class StoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: LocalStore) {
            itemView.findViewById<AppCompatImageView>(R.id.img_category_icon)
                .setImageResource(R.drawable.ic_store_green)
            itemView.findViewById<AppCompatTextView>(R.id.tv_category_name).text = item.name
            // Tapping a checkbox moves the selection here and rebinds every row so the previously
            // checked one clears.
            itemView.findViewById<AppCompatCheckBox>(R.id.cb_is_category_selected).setOnClickListener {
                selectedPosition = layoutPosition
                notifyDataSetChanged()
            }
            // Binding writes the checkbox state back into isSelected, so rows that have never been
            // bound keep whatever isSelected they arrived with.
            if (selectedPosition == layoutPosition) {
                itemView.findViewById<AppCompatCheckBox>(R.id.cb_is_category_selected).isChecked = true
                item.isSelected = true
            } else {
                itemView.findViewById<AppCompatCheckBox>(R.id.cb_is_category_selected).isChecked = false
                item.isSelected= false
            }
            itemView.findViewById<AppCompatTextView>(R.id.tv_delete).setOnClickListener {
                // Passes the position at bind time's holder, read when clicked; layoutPosition can
                // be -1 if the row is being laid out or removed.
                listener.onDeleteClick(layoutPosition)
            }
            itemView.findViewById<AppCompatTextView>(R.id.tv_edit).setOnClickListener {
                listener.onEditStoreClick(layoutPosition, item.name)
            }
        }
    }

    /**
     * -1 means nothing selected; no row position ever equals it.
     */
    private var selectedPosition = -1


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.rv_item_store, parent, false)
        return StoreViewHolder(view)
    }

    override fun onBindViewHolder(holder: StoreViewHolder, position: Int) {
        holder.bind(storeList[position])
    }

    override fun getItemCount() = storeList.size

    /**
     * Returns the store at the selected position, or an empty string when none is selected. The
     * isSelected flags are not used, as rows scrolled out of view keep theirs.
     */
    fun getCheckedItem(): String = storeList.getOrNull(selectedPosition)?.name ?: ""


    /**
     * Swaps the list reference (not a copy) and redraws all rows; selectedPosition follows the
     * chosen store by id, and is -1 when that store is gone.
     */
    fun updateAdapter(updatedList: ArrayList<LocalStore>) {
        selectedPosition = updatedList.indexOfFirst { it.id == storeList.getOrNull(selectedPosition)?.id }
        this.storeList = updatedList
        notifyDataSetChanged()
    }

    interface OnStoreClickListener {
        fun onDeleteClick(position: Int)
        fun onEditStoreClick(position: Int, prevStoreName: String)
    }
}
