/*
 * Shows each dashboard list as a row in a RecyclerView and reports taps, long presses and settings
 * taps on a row to an OnDashboardItemClickListener. The first three positions are handled apart
 * from the rest: they never get a checkbox or a settings button, and rows 1 and 2 show counts set
 * from outside through updateFavCount and updateRecentCount instead of their own list sizes.
 * Selection mode is entered with showSelectionChecks, which writes flags onto the DashboardItem
 * entities and redraws; checkedItems then reads those flags back. Drag and swipe go through
 * onItemMove and onItemDismiss, which change the backing list in place and notify only the
 * affected rows.
 */
package com.quatetia.grocery.ui.home.dashboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.R
import com.quatetia.grocery.room.entity.DashboardAndGroceryDetail
import com.quatetia.grocery.room.entity.DashboardItem
import com.quatetia.grocery.util.makeGone
import com.quatetia.grocery.util.makeVisible
import java.util.Collections

class DashboardAdapter(
    private var dashboardItemList: ArrayList<DashboardAndGroceryDetail>,
    var listener: OnDashboardItemClickListener
) : RecyclerView.Adapter<DashboardAdapter.ViewHolder>() {

    /**
     * Moves through 0, 1 and 2 once per bind call, not per item, so a row's icon colour depends on
     * the order of binds. Starting at -1 makes the first bind use 0: a first layout of rows 0 to 3
     * gives orange, green, yellow, orange, but rebinding a single row also moves the cycle on.
     */
    private var iconType = -1
    /**
     * True only between showSelectionChecks and hideSelectionChecks; bind reads it to decide on
     * the settings button.
     */
    private var showSettings: Boolean = false

    /**
     * Declared inner so bind can read the adapter's listener, counters, iconType and showSettings.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(dashboardItem: DashboardAndGroceryDetail) {
            // Settings button only in selection mode, and not for the first three items
            if (showSettings && adapterPosition > 2) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_list_setting).makeVisible()
                itemView.findViewById<AppCompatTextView>(R.id.tv_list_setting).setOnClickListener {
                    // adapterPosition is read when the tap happens, not at bind time, so it
                    // follows rows moved since the last bind.
                    listener.onSettingsClick(adapterPosition)
                }
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tv_list_setting).makeGone()
            }
            // Setting Data
            itemView.findViewById<AppCompatTextView>(R.id.tv_item_title).text =
                dashboardItem.dashboardItem!!.title
            // Positions 0, 3 and later count the row's own grocery details, with 0 for a null
            // list. Positions 1 and 2 use the outside counters: with recentListSize 5, row 2 reads
            // "5 items".
            itemView.findViewById<AppCompatTextView>(R.id.tv_item_count).text =
                when (adapterPosition) {
                    0, 3 -> {
                        "${dashboardItem.groceryDetailList?.size ?: 0} items"
                    }
                    1 -> {
                        "$favouritesListSize items"
                    }
                    2 -> {
                        "$recentListSize items"
                    }
                    else -> {
                        "${dashboardItem.groceryDetailList?.size ?: 0} items"
                    }
                }
            if (dashboardItem.dashboardItem!!.showCheckbox) {
                itemView.findViewById<AppCompatCheckBox>(R.id.cb_checkbox).makeVisible()
                // The listener writes straight into the entity, so the choice survives a rebind
                // and checkedItems can read it.
                itemView.findViewById<AppCompatCheckBox>(R.id.cb_checkbox).isChecked =
                    dashboardItem.dashboardItem!!.isSelected
                itemView.findViewById<AppCompatCheckBox>(R.id.cb_checkbox)
                    .setOnCheckedChangeListener { _, isChecked ->
                        dashboardItem.dashboardItem!!.isSelected = isChecked
                    }
            } else {
                itemView.findViewById<AppCompatCheckBox>(R.id.cb_checkbox).makeGone()
            }
            // Adding Click Listeners
            itemView.findViewById<ConstraintLayout>(R.id.cl_dashboard_item)
                .setOnLongClickListener {
                    listener.onDashboardItemLongClick(itemView, dashboardItem, adapterPosition)
                    // Returning true consumes the long press.
                    return@setOnLongClickListener true
                }
            itemView.setOnClickListener {
                listener.onDashboardItemClick(adapterPosition, dashboardItem)
            }
            // Setting individual icon according to type
            if (iconType >= 2) {
                iconType = 0
            } else {
                iconType++
            }
            // Only 0, 1 and 2 can reach this point, because the counter wraps back to 0 after 2.
            when (iconType) {
                0 -> {
                    itemView.findViewById<AppCompatImageView>(R.id.img_item_icon)
                        .setImageResource(R.drawable.ic_item_orange)
                }
                1 -> {
                    itemView.findViewById<AppCompatImageView>(R.id.img_item_icon)
                        .setImageResource(R.drawable.ic_item_green)
                }
                2 -> {
                    itemView.findViewById<AppCompatImageView>(R.id.img_item_icon)
                        .setImageResource(R.drawable.ic_item_yellow)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_dashboard_list, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The holder is kept out of the recycled view pool, so its views are not handed over to
        // another row.
        holder.setIsRecyclable(false)
        holder.bind(dashboardItemList[position])
    }

    override fun getItemCount(): Int {
        return dashboardItemList.size
    }

    /**
     * Keeps a reference to the given list rather than a copy, so later dismissals and moves change
     * the caller's list too. Every row is then rebound.
     */
    fun updateAdapter(dashboardItemList: ArrayList<DashboardAndGroceryDetail>) {
        this.dashboardItemList = dashboardItemList
        notifyDataSetChanged()
    }

    fun onItemDismiss(position: Int) {
        // Changes only the in-memory list. A position outside the list makes removeAt throw
        // IndexOutOfBoundsException.
        dashboardItemList.removeAt(position)
        notifyItemRemoved(position)
    }

    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Swaps just the two entries, so a drag from 4 to 5 exchanges entries 4 and 5. This
        // function always returns true.
        Collections.swap(dashboardItemList, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)

        return true
    }

    /**
     * Builds a new list of the ids of entries whose isSelected is set, in list order, or an empty
     * list if none are set. A null entity or id throws.
     */
    val checkedItems: ArrayList<Int> get() {
        val list = ArrayList<Int>()
        dashboardItemList.forEach {
            if (it.dashboardItem!!.isSelected) {
                list.add(it.dashboardItem!!.id!!)
            }
        }
        return list
    }

    fun showSelectionChecks() {
        // Starts at 3 so the first three rows never get a checkbox. Resetting isSelected makes
        // each new selection start with nothing checked.
        for (i in 3 until dashboardItemList.size) {
            val dashboardItem: DashboardItem = dashboardItemList[i].dashboardItem!!
            dashboardItem.showCheckbox = true
            dashboardItem.isSelected = false
        }
        showSettings = true
        notifyDataSetChanged()
    }

    fun hideSelectionChecks() {
        for (i in 3 until dashboardItemList.size) {
            // isSelected is left as it was, so checkedItems still reports earlier choices until
            // showSelectionChecks clears them.
            dashboardItemList[i].dashboardItem!!.showCheckbox = false
        }
        showSettings = false
        notifyDataSetChanged()
    }

    /**
     * Counts shown on rows 1 and 2 in place of their own list sizes.
     */
    private var favouritesListSize = 0
    private var recentListSize = 0
    fun updateFavCount(fav: Int) {
        favouritesListSize = fav
        // Rebinds only row 1, which also moves the icon cycle on by one.
        notifyItemChanged(1)
    }

    fun updateRecentCount(recent: Int) {
        recentListSize = recent
        notifyItemChanged(2)
    }

    interface OnDashboardItemClickListener {
        fun onDashboardItemLongClick(
            itemView: View,
            dashboardItem: DashboardAndGroceryDetail,
            position: Int
        )

        /**
         * Nothing in this adapter calls this method.
         */
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
        fun onDashboardItemClick(position: Int, dashboardItem: DashboardAndGroceryDetail)
        fun onSettingsClick(position: Int)
    }
}
