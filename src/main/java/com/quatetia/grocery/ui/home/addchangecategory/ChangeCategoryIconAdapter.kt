/*
 * Shows category icons in a RecyclerView, with Glide loading each image from a URL built from the
 * icon's id, and allows one icon to be selected. A tap stores the tapped row's position and
 * redraws every row, so only that row shows its check mark. The host reads the chosen icon back
 * through selectedIconUrl.
 */
package com.quatetia.grocery.ui.home.addchangecategory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quatetia.grocery.R
import com.quatetia.grocery.data.Icon
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.makeGone
import com.quatetia.grocery.util.makeVisible

class ChangeCategoryIconAdapter(private val list: ArrayList<Icon>) :
    RecyclerView.Adapter<ChangeCategoryIconAdapter.IconViewHolder>() {

    /**
     * -1 means no icon is selected yet.
     */
    private var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.rv_item_category_icon, parent, false)
        return IconViewHolder(view)
    }

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int = list.size

    /**
     * With nothing selected this returns an empty string. If the third row was tapped,
     * selectedPosition is 2 and this returns the URL for list[2].id.
     */
    val selectedIconUrl: String get() = if (selectedPosition == -1) "" else Constants.getImageUrl(list[selectedPosition].id)

    inner class IconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Icon) {
            itemView.setOnClickListener {
                selectedPosition = layoutPosition
                // A full refresh is needed so the row that was checked before also rebinds and
                // hides its check mark.
                notifyDataSetChanged()
            }
            // Both branches set the visibility because views are recycled, and a reused view would
            // otherwise keep the check state of its previous row.
            if (selectedPosition == layoutPosition) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_check).makeVisible()
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tv_check).makeGone()
            }

            Glide.with(itemView.context).load(Constants.getImageUrl(item.id)).into(itemView.findViewById<AppCompatImageView>(R.id.img_category_icon))
        }
    }
}
