package com.quatetia.grocery.ui.home.recipedetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.R
import com.quatetia.grocery.data.RecipeDetailResponse

class RecipeDetailAdapter(
    private var list: ArrayList<RecipeDetailResponse.RecipeItem>,
    private val listener: OnSelectionChangesListener
) : RecyclerView.Adapter<RecipeDetailAdapter.RecipeItemHolder>() {

    interface OnSelectionChangesListener {
        fun onSelectionCountChange(count: Int)
        fun onSelectionChanged(item: RecipeDetailResponse.RecipeItem, isChecked: Boolean)
    }

    /**
     * Create RecipeItemHolder. Inflate RecipeItemHolder using rv_item_recipe_detail
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipeItemHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_recipe_detail, parent, false)
        return RecipeItemHolder(view)
    }

    /**
     * set all item.isSelected to given value as per parameter
     */
    fun selectAll(selectAll: Boolean) {
        // Flags change on the list items themselves; the listener is only told through the rebinds
        // that follow.
        for (item in list) {
            item.isSelected = selectAll
        }
        // Every row is rebound, which reapplies the checked state and fires the selection
        // callbacks for each row.
        notifyDataSetChanged()
    }

    /**
     * get only selected items.
     */
    fun getSelectedItems(): ArrayList<RecipeDetailResponse.RecipeItem> =
        list.filter { it.isSelected } as ArrayList<RecipeDetailResponse.RecipeItem>

    /**
     * update the current list. this will reset the whole adapter according to the given parameter
     * @param list List of {@link RecipeDetailResponse.RecipeItem}
     */
    fun updateAdapter(list: ArrayList<RecipeDetailResponse.RecipeItem>) {
        // The adapter keeps the given list itself, so selection flags are written onto the
        // caller's items.
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * to bind data on the UI component
     * @param holder RecipeItemHolder
     * @param position positon of the item
     */

    override fun onBindViewHolder(holder: RecipeItemHolder, position: Int) {
        holder.bind(list[position])
        // Holders are never recycled, so a checkbox listener is never reused for a different item.
        holder.setIsRecyclable(false)
    }

    /**
     * get size of the list
     * @return Int
     */
    override fun getItemCount() = list.size

    /**
     * holds the UI components
     */
    inner class RecipeItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * to bind UI components with their respective events
         * @param item RecipeItem
         */
        fun bind(item: RecipeDetailResponse.RecipeItem) {
            itemView.findViewById<AppCompatTextView>(R.id.tv_item_name).text = item.name

            itemView.findViewById<AppCompatTextView>(R.id.tv_unit).text = "${item.quantity} ${item.measurementUnitName}"

            itemView.findViewById<AppCompatCheckBox>(R.id.cb_is_item_selected).setOnCheckedChangeListener { _, isChecked ->
                item.isSelected = isChecked
                listener.onSelectionChanged(item, isChecked)
                // Recounts the whole list on each toggle, so the count stays correct after
                // selectAll or updateAdapter.
                listener.onSelectionCountChange(list.count { it.isSelected })
            }
            // The listener is attached before isChecked is set, so binding a selected item also
            // fires both callbacks.
            itemView.findViewById<AppCompatCheckBox>(R.id.cb_is_item_selected).isChecked = item.isSelected
        }
    }
}
