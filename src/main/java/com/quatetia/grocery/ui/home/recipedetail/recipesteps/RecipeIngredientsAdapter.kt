/*
 * Shows a recipe's ingredient rows in a RecyclerView: onCreateViewHolder inflates one row layout,
 * and onBindViewHolder hands the list entry at that position to the holder, which writes the
 * quantity with its unit and the ingredient name into two text views.
 */
package com.quatetia.grocery.ui.home.recipedetail.recipesteps

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.R
import com.quatetia.grocery.data.RecipeDetailResponse

/**
 * Keeps the caller's list itself, not a copy, and reads the row count from it on each call.
 */
class RecipeIngredientsAdapter(
    private val list: ArrayList<RecipeDetailResponse.RecipeItem>
) : RecyclerView.Adapter<RecipeIngredientsAdapter.RecipeIngredientHolder>() {

    inner class RecipeIngredientHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: RecipeDetailResponse.RecipeItem) {
            // Quantity and unit are joined with one space, so quantity 2 with unit "cups" shows "2
            // cups".
            itemView.findViewById<AppCompatTextView>(R.id.tv_qnty_unit).text = "${item.quantity} ${item.measurementUnitName}"
            itemView.findViewById<AppCompatTextView>(R.id.tv_ingredient).text = item.name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipeIngredientHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_ingrediets, parent, false)
        return RecipeIngredientHolder(view)
    }

    override fun onBindViewHolder(holder: RecipeIngredientHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int {
        return list.count()
    }
}
