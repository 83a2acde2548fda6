package com.quatetia.grocery.ui.home.addchangecategory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quatetia.grocery.R
import com.quatetia.grocery.room.entity.LocalCategory

/**
 * Single-choice list of categories (rows of rv_item_store). The choice is kept by category id, so
 * it survives the list being replaced or re-sorted.
 */
class AddChangeCategoryAdapter(
    private var categoryList: List<LocalCategory>,
    private val listener: OnCategoryClickListener
) : RecyclerView.Adapter<AddChangeCategoryAdapter.CategoryViewHolder>() {

    /**
     * null means nothing is chosen. Rows with a null id never show as checked, because bind and
     * getCheckedItem both require a non-null id.
     */
    private var selectedId: Int? = null

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: LocalCategory) {
            Glide.with(itemView.context).load(item.defaultIcon)
                .into(itemView.findViewById<ImageView>(R.id.img_category_icon))
            itemView.findViewById<TextView>(R.id.tv_category_name).text = item.name
            val checkBox = itemView.findViewById<CheckBox>(R.id.cb_is_category_selected)
            checkBox.isChecked = item.id != null && item.id == selectedId
            // Tapping the row or its box moves the single choice here; every row is redrawn so
            // the previous box clears.
            val select = View.OnClickListener {
                // Tapping a row whose id is null sets selectedId to null, which clears any earlier
                // choice.
                selectedId = item.id
                notifyDataSetChanged()
            }
            itemView.setOnClickListener(select)
            checkBox.setOnClickListener(select)
            // The listeners receive the item bound at this moment; a recycled holder gets new
            // listeners on its next bind.
            itemView.findViewById<View>(R.id.tv_delete).setOnClickListener { listener.onDeleteClick(item) }
            itemView.findViewById<View>(R.id.tv_edit).setOnClickListener { listener.onEditCategoryClick(item) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.rv_item_store, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(categoryList[position])
    }

    override fun getItemCount() = categoryList.size

    /**
     * Name of the checked category, or "" when none is checked.
     */
    fun getCheckedItem(): String = categoryList.firstOrNull { it.id != null && it.id == selectedId }?.name ?: ""

    /**
     * The choice is kept across updates. If the chosen id is missing from the new list, no row
     * shows checked and getCheckedItem returns "".
     */
    fun updateAdapter(updatedList: List<LocalCategory>) {
        categoryList = updatedList
        notifyDataSetChanged()
    }

    interface OnCategoryClickListener {
        fun onDeleteClick(item: LocalCategory)
        fun onEditCategoryClick(item: LocalCategory)
    }
}
