/*
 * Binds paged Recipe items to rows showing an icon and a name, and reports taps by recipe id to an
 * OnRecipeClickListener. PagingDataAdapter calls onCreateViewHolder and onBindViewHolder, and
 * RecipeComparator tells it which rows changed when new paging data arrives.
 */
package com.quatetia.grocery.ui.home.recipe

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quatetia.grocery.R
import com.quatetia.grocery.data.Recipe

class RecipePagingAdapter(private val listener: OnRecipeClickListener) :
    PagingDataAdapter<Recipe, RecipePagingAdapter.RecipeViewHolder>(RecipeComparator) {

    override fun onBindViewHolder(holder: RecipeViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipeViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.rv_item_recipe, parent, false)
        return RecipeViewHolder(view)
    }

    inner class RecipeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Recipe?) {

            // Rows are recycled, so visibility is reset to VISIBLE on every bind. A null item,
            // which is a placeholder not yet loaded, leaves the previous icon, name and click
            // listener in place.
            itemView.findViewById<AppCompatImageView>(R.id.img_recipe_icon).visibility = View.VISIBLE
            itemView.findViewById<AppCompatTextView>(R.id.tv_recipe_name).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.view_recipe).visibility = View.VISIBLE

            if (item != null) {
                Glide.with(this.itemView.context).load(item.recipeIcon).optionalCircleCrop()
                    .into(itemView.findViewById(R.id.img_recipe_icon) as ImageView)
                itemView.findViewById<AppCompatTextView>(R.id.tv_recipe_name).text = item.name


                // The lambda captures this item's id, so a tap reports the recipe that was bound
                // when the listener was set.
                itemView.setOnClickListener {
                    listener.onRecipeClick(item.id)
                }
            }
        }
    }


    private object RecipeComparator : DiffUtil.ItemCallback<Recipe>() {
        /**
         * The same id means the same row, and equal contents (by equals) mean the row need not be
         * rebound; a recipe that keeps its id but changes its name is rebound.
         */
        override fun areItemsTheSame(oldItem: Recipe, newItem: Recipe) =
            oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Recipe, newItem: Recipe) =
            oldItem == newItem
    }

    interface OnRecipeClickListener {
        fun onRecipeClick(recipeItemId: Int)
    }
}
