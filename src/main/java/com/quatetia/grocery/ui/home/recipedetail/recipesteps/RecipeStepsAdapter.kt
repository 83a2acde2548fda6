/*
 * Lists a recipe's preparation steps: each row is inflated from one layout and bound to the step
 * at its position, showing a numbered label and the step text.
 */
package com.quatetia.grocery.ui.home.recipedetail.recipesteps

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.R
import com.quatetia.grocery.data.RecipeDetailResponse

class RecipeStepsAdapter(
    private val list: ArrayList<RecipeDetailResponse.Step>
) : RecyclerView.Adapter<RecipeStepsAdapter.RecipeStepHolder>() {

    inner class RecipeStepHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: RecipeDetailResponse.Step) {
            // The number comes from the holder's layout position, not from the step data, so the
            // row at position 0 reads "Step 1" and the row at position 4 reads "Step 5".
            itemView.findViewById<AppCompatTextView>(R.id.tv_step).text = "Step ${layoutPosition + 1}"
            itemView.findViewById<AppCompatTextView>(R.id.tv_step_data).text = item.step
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipeStepHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_prep_steps, parent, false)
        return RecipeStepHolder(view)
    }

    override fun onBindViewHolder(holder: RecipeStepHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int {
        return list.count()
    }
}
