/*
 * Renders each list as a row with an icon, a title and an item count, and passes taps to the
 * listener given at construction. The activity replaces the whole data set through updateAdapter
 * and pushes the favourites count through updateFavCount. The row at position 1 is treated as
 * favourites, with a yellow icon and that count, while every other row has a green icon and the
 * size of its own grocery list.
 */
package com.quatetia.grocery.ui.home.recipedetail.listselection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.R
import com.quatetia.grocery.room.entity.DashboardAndGroceryDetail

class ListSelectionAdapter(
    private val listener: OnListItemClickListener,
    private var list: ArrayList<DashboardAndGroceryDetail>
) :
    RecyclerView.Adapter<ListSelectionAdapter.ListViewHolder>() {

    /**
     * Shown only on the row at position 1; stays 0 until updateFavCount is called.
     */
    private var favouritesListSize = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_dashboard_list,
            parent,
            false
        )
        return ListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun updateFavCount(fav: Int) {
        this.favouritesListSize = fav
        // Only position 1 displays this count, so only that row is rebound; e.g. a value of 4
        // makes it read "4 items".
        notifyItemChanged(1)
    }

    fun updateAdapter(list: ArrayList<DashboardAndGroceryDetail>) {
        // The given list is stored by reference, and every row is rebound because no per-item
        // change is computed.
        this.list = list
        notifyDataSetChanged()
    }

    inner class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The icon and count depend on layoutPosition, so any list bound at position 1 gets the
         * favourites look and count.
         */
        fun bind(item: DashboardAndGroceryDetail) {
            // Position 1 is the favourites list, which shows its own icon and count
            if (layoutPosition == 1) {
                itemView.findViewById<AppCompatImageView>(R.id.img_item_icon).setImageResource(R.drawable.ic_item_yellow)
            } else itemView.findViewById<AppCompatImageView>(R.id.img_item_icon).setImageResource(R.drawable.ic_item_green)
            itemView.findViewById<AppCompatTextView>(R.id.tv_item_title).text = item.dashboardItem?.title
            itemView.findViewById<AppCompatTextView>(R.id.tv_item_count).text = (if (layoutPosition == 1) {
                favouritesListSize
            } else {
                item.groceryDetailList?.size
            }).toString() + " items"

            // The listener receives the item bound at this position.
            itemView.setOnClickListener { listener.onListItemClick(item) }
        }
    }

    interface OnListItemClickListener {
        fun onListItemClick(item: DashboardAndGroceryDetail)
    }
}
