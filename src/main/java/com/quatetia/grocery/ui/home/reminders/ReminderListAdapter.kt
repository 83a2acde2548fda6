/*
 * Feeds a list of reminders into RecyclerView rows and forwards row taps to a listener. Each bind
 * sets the title, the icon, a Skip or Resume label taken from skipAlarm, and a description that is
 * hidden when empty. Clicks pass only the row's layout position, so the listener must map it back
 * to its own copy of the list. updateAdapter swaps in a new list and redraws every row.
 */
package com.quatetia.grocery.ui.home.reminders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quatetia.grocery.R
import com.quatetia.grocery.room.entity.Reminder
import com.quatetia.grocery.util.makeGone
import com.quatetia.grocery.util.makeVisible

/**
 * The list passed here is used directly, and only updateAdapter replaces it.
 */
class ReminderListAdapter(
    private var reminderList: ArrayList<Reminder>,
    private val listener: OnReminderClickListener
) :
    RecyclerView.Adapter<ReminderListAdapter.ReminderViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReminderViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.rv_item_reminder, parent, false)
        return ReminderViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReminderViewHolder, position: Int) {
        holder.bind(reminderList[position])
    }

    override fun getItemCount(): Int {
        return reminderList.size
    }

    inner class ReminderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Reminder) {
            itemView.apply {
                // A skipped alarm offers "resume", and an active one offers "skip".
                if (item.skipAlarm) {
                    itemView.findViewById<AppCompatTextView>(R.id.tv_skip_resume).text =
                        itemView.context.getString(R.string.resume)
                } else {
                    itemView.findViewById<AppCompatTextView>(R.id.tv_skip_resume).text =
                        itemView.context.getString(R.string.skip)
                }
                findViewById<AppCompatTextView>(R.id.tv_reminder_title).text = item.title
                // Both branches set visibility because rows are recycled; without makeVisible, a
                // description hidden for one item would stay hidden for the next item bound to
                // that row.
                if (item.desc.isEmpty()) {
                    findViewById<AppCompatTextView>(R.id.tv_reminder_desc).makeGone()
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_reminder_desc).makeVisible()
                    findViewById<AppCompatTextView>(R.id.tv_reminder_desc).text = item.desc
                }
                Glide.with(itemView.context).load(item.iconUrl).into(findViewById<AppCompatImageView>(R.id.img_reminder_icon))
                // layoutPosition is read when the tap happens, not at bind time, so the index
                // matches the row as it is laid out then.
                findViewById<AppCompatTextView>(R.id.tv_skip_resume).setOnClickListener {
                    listener.onSkipResumeClick(layoutPosition)
                }
                findViewById<AppCompatTextView>(R.id.tv_del_reminder).setOnClickListener {
                    listener.onDeleteClick(layoutPosition)
                }
                setOnClickListener {
                    listener.onReminderClick(layoutPosition)
                }
            }
        }

    }

    /**
     * Each callback receives a row position, not a Reminder.
     */
    interface OnReminderClickListener {
        fun onSkipResumeClick(position: Int)
        fun onDeleteClick(position: Int)
        fun onReminderClick(position: Int)
    }

    fun updateAdapter(list: ArrayList<Reminder>) {
        reminderList = list
        // notifyDataSetChanged rebinds every visible row at once, with no per-item change
        // animations.
        notifyDataSetChanged()
    }
}
