/*
 * Shows the saved reminders from the view model's LiveData, with an empty-state label when there
 * are none, and turns row taps from ReminderListAdapter into detail, delete and skip/resume
 * actions. The last non-empty list is copied into reminderList, and every click handler indexes
 * that copy by the position the adapter reports. Delete and skip/resume first cancel or schedule
 * the alarm through AlarmUtil and then write the change through the view model. The add button
 * stacks AddReminderFragment into the activity's container and sets a notification preference.
 */
package com.quatetia.grocery.ui.home.reminders

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseActivity
import com.quatetia.grocery.base.BaseFragment
import com.quatetia.grocery.room.entity.Reminder
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.util.AlarmUtil
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.DialogListener
import com.quatetia.grocery.util.dialog.DialogRepeatDays
import com.quatetia.grocery.util.makeGone
import com.quatetia.grocery.util.makeVisible
import com.quatetia.grocery.util.PrefManager
import com.quatetia.grocery.util.showToast
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton

class RemindersListFragment : BaseFragment(), ReminderListAdapter.OnReminderClickListener {

    /**
     * Created in populateRecyclerView, which onViewCreated calls before the observer is
     * registered, so the observer never meets it uninitialised.
     */
    private lateinit var adapter: ReminderListAdapter
    /**
     * Holds the rows the click handlers read by adapter position; it is refilled only when a
     * non-empty list arrives.
     */
    private val reminderList = ArrayList<Reminder>()
    /**
     * Built on first use from the Application in Constants.context, not through a
     * ViewModelProvider, so it belongs to this fragment instance.
     */
    private val viewModel by lazy {
        RemindersViewModel(Constants.context as Application)
    }

    companion object {
        fun newInstance(): BaseFragment = RemindersListFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and with it reminderList and viewModel, across configuration
        // changes.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reminders_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity!! as BaseActivity).findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId =
            R.id.action_reminder
        // The adapter has to exist before the observer below calls updateAdapter.
        populateRecyclerView()
        // Observes with the view lifecycle as owner, so the observer ends with this view and a view
        // made again adds only its own.
        viewModel.reminderList.observe(viewLifecycleOwner) {
            // An empty list shows the no-reminders label, gives the adapter a fresh empty list and
            // returns without touching reminderList.
            if (it.isEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_no_reminders).makeVisible()
                adapter.updateAdapter(ArrayList())
                return@observe
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_no_reminders).makeGone()
            // Contents are replaced in place, so the adapter is handed the same list object on
            // every non-empty update.
            reminderList.clear()
            reminderList.addAll(it)
            adapter.updateAdapter(reminderList)
        }

        requireView().findViewById<FloatingActionButton>(R.id.fab_add_reminder).setOnClickListener {
            launchAddReminderFragment()
        }

    }

    override fun onReminderClick(position: Int) {
        // Does nothing without an activity; the detail screen is added over this one, and the back
        // stack entry lets Back return here.
        activity?.supportFragmentManager?.beginTransaction()?.let { transaction ->
            val reminderDetailFragment =
                ReminderDetailFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable(Constants.REMINDER_EXTRA, reminderList[position])
                    }
                }
            transaction.add(R.id.container, reminderDetailFragment)?.addToBackStack("reminderDetail")
                ?.commit()
        }
    }

    /**
     * The cast requires the host to be a HomeActivity, which shows the confirmation dialog.
     */
    override fun onDeleteClick(position: Int) {
        (activity as HomeActivity).showAlertDialog(
            "Do you want to delete Reminder ${reminderList[position].title}?",
            "Delete",
            "Cancel",
            object : DialogListener {
                override fun onOkClicked() {
                    // reminderList[position] is read when OK is tapped, and id must be non-null;
                    // the delete runs in a coroutine while the alarm is cancelled at once.
                    viewModel.deleteReminder(reminderList[position].id!!)
                    cancelAlarm(reminderList[position])

                }

                override fun onCancelClicked() {

                }

            }
        )
    }

    override fun onSkipResumeClick(position: Int) {
        // The flag is flipped first and flipped back on each path that cannot resume, for example
        // a true flag on a one-time reminder whose targetTime has passed goes false, then back to
        // true.
        reminderList[position].skipAlarm = !reminderList[position].skipAlarm

        if (reminderList[position].skipAlarm) {
            cancelAlarm(reminderList[position])
            activity?.showToast("Reminder skipped!")
        } else {
            // Only one-time reminders are blocked when in the past; repeating ones
            // are resumed with their old targetTime.
            if (reminderList[position].targetTime < System.currentTimeMillis() && reminderList[position].repeatType == DialogRepeatDays.NEVER) {
                // A one-time reminder in the past can't be resumed, so undo the toggle
                reminderList[position].skipAlarm = !reminderList[position].skipAlarm
                activity?.showToast("Can't add reminder in previous date/time please change date/time.")
            } else {
                // Without permission no alarm is scheduled, so the toggle is undone and the
                // reminder stays skipped.
                if (AlarmUtil.canScheduleExactAlarms(requireContext())) {
                    AlarmUtil.addNewAlarm(reminderList[position])
                    activity?.showToast("Reminder added!")
                } else {
                    reminderList[position].skipAlarm = !reminderList[position].skipAlarm
                    Toast.makeText(
                        requireContext(),
                        "Please provide Alarm permission",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

        }

        // Every path reaches this save, including those that undid the toggle.
        viewModel.updateReminder(
            reminderList[position]
        )
    }

    /**
     * Monthly repeats use their own cancel path; all other types cancel by
     * reminderId.
     */
    private fun cancelAlarm(reminder: Reminder) {
        // Monthly repeats need the whole reminder to cancel; other types only need reminderId.
        if (reminder.repeatType == DialogRepeatDays.MONTHLY)
            AlarmUtil.cancelMonthlyRepeatingAlarm(reminder)
        else
            AlarmUtil.cancelAlarm(reminder.reminderId)
    }

    private fun launchAddReminderFragment() {

        // Stacked over this list like the detail screen, so Back returns here.
        activity?.supportFragmentManager?.beginTransaction()?.let { transaction ->
            val addReminderFragment = AddReminderFragment()
            transaction.add(R.id.container, addReminderFragment).addToBackStack("addReminder").commit()
        }
        // Set each time the add screen opens, whether or not a reminder is then saved.
        PrefManager.putShowNotificationCount(true)
    }

    private fun populateRecyclerView() {
        // Starts empty; the observer fills it once the LiveData emits.
        adapter = ReminderListAdapter(ArrayList(), this)
        requireView().findViewById<RecyclerView>(R.id.rv_reminder_list).adapter = adapter
    }
}
