/*
 * Shows toggleable month or weekday chips in a RecyclerView and reports which positions are
 * selected. Selection lives in the mutable selected flag of each MonthDayModel; a tap flips the
 * flag and rebinds that row, whose background and text color follow the flag. setSelectedItems
 * preselects positions, selectedItemsIds reads them back as indices, and updateAdapter swaps in a
 * fresh month or weekday list, which drops earlier selections.
 */
package com.quatetia.grocery.ui.home.reminders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.R
import com.quatetia.grocery.util.Constants

class MonthDaySelectionAdapter(
    private val list: ArrayList<MonthDayModel>
) : RecyclerView.Adapter<MonthDaySelectionAdapter.MonthDayViewHolder>() {

    /**
     * Weekday titles repeat ("S" and "T" appear twice each), so the code tracks choices by list
     * index rather than by title.
     */
    data class MonthDayModel(
        val title: String,
        var selected: Boolean = false
    )

    inner class MonthDayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: MonthDayModel) {
            itemView.findViewById<AppCompatTextView>(R.id.tv_item_month_day).text = item.title

            if (item.selected) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_item_month_day).setBackgroundResource(R.drawable.bg_green)
                itemView.findViewById<AppCompatTextView>(R.id.tv_item_month_day).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.white
                    )
                )
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tv_item_month_day).setBackgroundResource(R.drawable.bg_white_grey_stroke)
                itemView.findViewById<AppCompatTextView>(R.id.tv_item_month_day).setTextColor(
                    ContextCompat.getColor(
                        itemView.context, R.color.black
                    )
                )
            }

            // The listener is set again on every bind and flips the bound model itself;
            // notifyItemChanged(layoutPosition) then rebinds the row so its colors match the new
            // flag.
            itemView.setOnClickListener {
                item.selected = !item.selected
                notifyItemChanged(layoutPosition)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthDayViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.rv_item_month_day, parent, false)
        return MonthDayViewHolder(view)
    }

    override fun onBindViewHolder(holder: MonthDayViewHolder, position: Int) {
        holder.bind(monthDayList[position])
    }

    override fun getItemCount(): Int {
        return monthDayList.count()
    }

    /**
     * Starts as the constructor list and is replaced by updateAdapter; every other member reads
     * through this field, not through list.
     */
    private var monthDayList = list

    /**
     * Only sets flags to true and never clears others; each index must lie within the current
     * list, for example 0 to 6 for weekdays, or the lookup throws IndexOutOfBoundsException.
     */
    fun setSelectedItems(list: ArrayList<Int>) {
        for (itemPos in list) {
            monthDayList[itemPos].selected = true
        }
        notifyDataSetChanged()
    }

    val selectedItemsIds: ArrayList<Int>? get() {
        val list = arrayListOf<Int>()
        for (i in 0 until monthDayList.size) {
            if (monthDayList[i].selected)
                list.add(i)
        }
        // Returns null instead of an empty list when nothing is selected; with Monday and Friday
        // chosen from the weekday list, the result is [1, 5].
        return if (list.isNullOrEmpty()) null else list
    }

    fun updateAdapter(type: Int) {
        monthDayList = getListByType(type)
        notifyDataSetChanged()
    }

    /**
     * Builds new models on each call, so every entry starts unselected.
     */
    private fun getListByType(type: Int): ArrayList<MonthDayModel> {
        return when (type) {
            // TYPE_MONTHS_SELECTION gives 12 months at indices 0-11; any other value gives 7
            // weekdays from Sunday at index 0.
            Constants.TYPE_MONTHS_SELECTION -> {
                //months
                arrayListOf(
                    MonthDayModel("Jan"),
                    MonthDayModel("Feb"),
                    MonthDayModel("Mar"),
                    MonthDayModel("Apr"),
                    MonthDayModel("May"),
                    MonthDayModel("Jun"),
                    MonthDayModel("Jul"),
                    MonthDayModel("Aug"),
                    MonthDayModel("Sep"),
                    MonthDayModel("Oct"),
                    MonthDayModel("Nov"),
                    MonthDayModel("Dec"),
                )
            }
            else -> {
                //days
                arrayListOf(
                    MonthDayModel("S"),
                    MonthDayModel("M"),
                    MonthDayModel("T"),
                    MonthDayModel("W"),
                    MonthDayModel("T"),
                    MonthDayModel("F"),
                    MonthDayModel("S"),
                )
            }
        }
    }
}
