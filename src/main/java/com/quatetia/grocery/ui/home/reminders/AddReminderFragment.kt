/*
 * Builds a screen that either creates a new reminder or edits the one passed in its arguments,
 * collecting a title, a note, an icon, a time and either a date or a repeat schedule. Every click
 * goes through one onClick, where the pickers write both a display string (date, time) and numeric
 * parts into dateTimeMap, which setDateTime turns into a Calendar on save. For a new reminder,
 * save takes a fresh id from PrefManager, stores the reminder through the view model and schedules
 * it with AlarmUtil. For an existing one, save changes it in place, reschedules it, updates it and
 * hands it back to the target fragment. initViews rebuilds the strings and dateTimeMap from the
 * stored reminder, so saving an edit without re-picking still yields a target time.
 */
package com.quatetia.grocery.ui.home.reminders

import android.app.Activity
import android.app.Application
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.bumptech.glide.Glide
import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseFragment
import com.quatetia.grocery.room.entity.Reminder
import com.quatetia.grocery.util.AlarmUtil
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.PrefManager
import com.quatetia.grocery.util.dialog.DialogChangeIcon
import com.quatetia.grocery.util.dialog.DialogRepeatDays
import com.quatetia.grocery.util.makeGone
import com.quatetia.grocery.util.makeVisible
import com.quatetia.grocery.util.setDateTime
import com.quatetia.grocery.util.showToast
import kotlinx.android.synthetic.main.fragment_add_reminder.*
import timber.log.Timber
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

/**
 * Serves as the single click listener for its controls; setListeners registers it on each view
 * that onClick's when matches.
 */
class AddReminderFragment : BaseFragment(), View.OnClickListener{

    /**
     * Stays null in add mode; initViews fills it from the arguments, and an edit save changes this
     * same object before storing and returning it.
     */
    private var reminder: Reminder? = null
    /**
     * Built from Constants.context cast to Application rather than from the fragment, and created
     * only when a save first reaches it.
     */
    private val reminderViewModel by lazy {
        RemindersViewModel(application = Constants.context as Application)
    }
    /**
     * Created on first use; onViewCreated attaches it to rv_month_day, and again to a view made
     * again.
     */
    private val adapter by lazy {
        MonthDaySelectionAdapter(ArrayList())
    }
    /**
     * Stays null until the icon dialog reports a choice; a new reminder then falls back to the
     * default icon URL, and an edited one keeps its own iconUrl.
     */
    private var selectedIconUrl: String? = null
    private val selectedDaysOfWeek = BooleanArray(7) { false }
    /**
     * Day and month are zero-padded to "dd/MM/yyyy"; day 5 with month index 2 gives "05/03/"
     * followed by the year. initViews later parses it back by fixed character positions.
     */
    private var date = ""
    /**
     * Always "hh:mm AM" or "hh:mm PM", so the hour sits at characters 0-1 and the minute at 3-4,
     * which initViews relies on.
     */
    private var time = ""
    /**
     * Holds a DialogRepeatDays constant and starts at 0 before any choice is made; save uses it to
     * decide whether a date is required and which adapter list is stored.
     */
    private var repeatType = 0
    /**
     * Keys are DAY, MONTH (0-based, as Calendar uses), YEAR, HOUR (0-23) and MINUTE; a key is
     * present only once the matching picker ran or initViews filled it.
     */
    private val dateTimeMap = HashMap<String, Int>()

    /**
     * Supplies the initial values for both pickers, and is replaced by the computed target time
     * when a new reminder is saved.
     */
    private var calendar : Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the fields across configuration changes, while the view is inflated again and
        // onViewCreated runs once more.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_reminder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        img_back.setOnClickListener { requireActivity().onBackPressed() }

        setListeners()
        // The adapter is attached before initViews, so updateAdapter and setSelectedItems there
        // act on the list that is already showing.
        rv_month_day.adapter = adapter
        initViews()
    }


    override fun onClick(view: View) {
        // Matches by view identity; each label and its info view open the same picker.
        when (view) {
            tv_date,
            tv_date_info -> {
                DatePickerDialog(requireActivity(), { _, year, month, day ->
                    date = "${if (day < 10) "0$day" else "$day"}/${if (month + 1 < 10) "0${month + 1}" else "${month + 1}"}/$year"
                    tv_date_info.text = date
                    dateTimeMap["DAY"] = day
                    // Stored 0-based, as the picker gives it, to match Calendar.MONTH.
                    dateTimeMap["MONTH"] = month
                    dateTimeMap["YEAR"] = year
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
            }
            tv_time,
            tv_time_info -> {
                TimePickerDialog(requireActivity(), { _, hour, minute ->
                    val hours = when (hour) {
                        0 -> "12"
                        in 1..9 -> "0$hour"
                        in 10..12 -> "$hour"
                        else -> "${hour - 12}".let {
                            if (it.toInt() < 10) "0$it" else "$it"
                        }
                    }
                    // The suffix comes from the raw hour, so 0 becomes "12:mm AM" and 12 becomes
                    // "12:mm PM"; the minute is padded the same way, so 5 gives "05".
                    time = "$hours:${if (minute < 10)  "0$minute" else "$minute"} ${if (hour < 12) "AM" else "PM"}"
                    tv_time_info.text = time
                    // The raw 0-23 hour is kept, so setDateTime does not need to parse the AM/PM
                    // string.
                    dateTimeMap["HOUR"] = hour
                    dateTimeMap["MINUTE"] = minute
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show()
            }
            tv_repeat_reminder,
            tv_repeat_info -> {
                activity?.let {
                    // Each choice sets repeatType and switches between the single-date row and the
                    // day or month selection list.
                    DialogRepeatDays(it, object: DialogRepeatDays.OnRepeatScheduleSelected {
                        override fun onRepeatScheduleSelected(scheduleType: Int) {
                            repeatType = scheduleType
                            when (repeatType) {
                                DialogRepeatDays.NEVER -> {
                                    tv_repeat_info.text = getString(R.string.never)
                                    layout_select_month_day.makeGone()
                                    tv_date_info.makeVisible()
                                    tv_date.makeVisible()
                                }
                                DialogRepeatDays.DAILY -> {
                                    tv_repeat_info.text = getString(R.string.daily)
                                    layout_select_month_day.makeVisible()
                                    adapter.updateAdapter(type = Constants.TYPE_DAY_SELECTION)
                                    tv_layout_heading.text = getString(R.string.select_days)
                                    tv_date_info.makeGone()
                                    tv_date.makeGone()
                                }
                                DialogRepeatDays.MONTHLY -> {
                                    tv_repeat_info.text = getString(R.string.monthly)
                                    layout_select_month_day.makeVisible()
                                    adapter.updateAdapter(type = Constants.TYPE_MONTHS_SELECTION)
                                    tv_layout_heading.text = getString(R.string.select_months)
                                    tv_date_info.makeGone()
                                    tv_date.makeGone()
                                }
                            }
                        }

                    }).show(it.supportFragmentManager, "repeatSchedule")
                }
            }
            tv_save -> {
                // The checks run in order (title, then time, then date) and stop at the first
                // failure with a toast.
                if (et_reminder.text.toString().isEmpty()) {
                    activity?.showToast(getString(R.string.enter_title))
                    return
                }
                if (time.isEmpty()) {
                    activity?.showToast(getString(R.string.pls_select_time))
                    return
                }
                // A date is required only for non-repeating reminders, because DAILY and MONTHLY
                // hide the date row.
                if (date.isEmpty() && repeatType == DialogRepeatDays.NEVER) {
                    activity?.showToast(getString(R.string.pls_select_date))
                    return
                }
                Constants.hideKeyboard(view = tv_save)
                if (reminder == null) {
                    // A fresh instance is filled from dateTimeMap, and since it replaces the
                    // field, it also seeds the pickers if the screen stays open.
                    calendar = Calendar.getInstance()
                    calendar.setDateTime(dateTimeMap)
                    // Only a non-repeating reminder is refused for a past time; repeating ones
                    // accept a target time already passed.
                    if (System.currentTimeMillis() > calendar.timeInMillis && repeatType == DialogRepeatDays.NEVER) {
                        activity?.showToast(getString(R.string.cant_add_reminder_previous_date))
                        return
                    }
                    // A DAILY save is refused only when adapter.selectedItemsIds is null, and a
                    // MONTHLY save below works the same way.
                    if (repeatType == DialogRepeatDays.DAILY && adapter.selectedItemsIds == null) {
                        activity?.showToast("Please select at least one day!")
                        return
                    }
                    if (repeatType == DialogRepeatDays.MONTHLY && adapter.selectedItemsIds == null) {
                        activity?.showToast("Please select at least one month!")
                        return
                    }
                    // The counter is advanced and saved here, before the permission check, so each
                    // save that gets this far takes the next id; a stored latest of 7 gives 8.
                    val id = PrefManager.getLatestAlarmId() + 1
                    PrefManager.putLatestAlarmId(id)
                    // repeatDays is filled only for DAILY and repeatMonths only for MONTHLY, and
                    // the monthly repeat date is the day of month of the computed calendar.
                    val newReminder = Reminder(
                        title = et_reminder.text.toString(),
                        desc = et_reminder_note.text.toString(),
                        iconUrl = if (selectedIconUrl == null) Constants.DEFAULT_CATEGORY_ICON_URL else selectedIconUrl!!,
                        date = date,
                        time = time,
                        repeatType = repeatType,
                        repeatDays = if (repeatType == DialogRepeatDays.DAILY) adapter.selectedItemsIds else null,
                        repeatMonths = if (repeatType == DialogRepeatDays.MONTHLY) adapter.selectedItemsIds else null,
                        targetTime = calendar.timeInMillis,
                        reminderId = id,
                        reminderMonthlyRepeatDate = calendar.get(Calendar.DAY_OF_MONTH)
                    )
                    // Without permission nothing is stored or scheduled, and the screen stays open
                    // with what was entered.
                    if (AlarmUtil.canScheduleExactAlarms(requireContext()))
                    {
                        // The reminder is stored first and then scheduled under the same
                        // reminderId.
                        reminderViewModel.addReminder(newReminder)
                        AlarmUtil.addNewAlarm(newReminder)
                    }
                    else {
                        Toast.makeText(requireContext(),
                            "Please provide Alarm permission",
                            Toast.LENGTH_SHORT).show()
                        return
                    }

                    Timber.d("REMINDER SELECTED DAYS ---->>>> ${newReminder.repeatDays}")
                    Timber.d("REMINDER SELECTED MONTHS ---->>>> ${newReminder.repeatMonths}")
                    // Leaving through onBackPressed closes the screen after the confirmation
                    // toast.
                    activity?.run {
                        showToast(getString(R.string.reminder_added))
                        onBackPressed()
                    }
                }
                else {
                    // A separate Calendar is used here so the shared calendar field keeps its
                    // earlier value; the monthly repeat date below is read from the edited date.
                    val tempCal = Calendar.getInstance()
                    // The same dateTimeMap is used, so an edit left untouched reuses the values
                    // initViews parsed from the stored strings.
                    tempCal.setDateTime(dateTimeMap)
                    // As in add mode, only a non-repeating reminder is refused for a past time.
                    if (repeatType == DialogRepeatDays.NEVER && System.currentTimeMillis() > tempCal.timeInMillis) {
                        activity?.showToast(getString(R.string.cant_add_reminder_previous_date))
                        return
                    }
                    // Inside run, bare names refer to the reminder's own properties, so the
                    // fragment's values are qualified with this@AddReminderFragment. repeatDays
                    // and repeatMonths read the fragment's repeatType before the reminder's
                    // repeatType is overwritten.
                    reminder?.run {
                        title = et_reminder.text.toString()
                        desc = et_reminder_note.text.toString()
                        date = this@AddReminderFragment.date
                        time = this@AddReminderFragment.time
                        // Without a new choice in the icon dialog, the existing icon is kept.
                        iconUrl = selectedIconUrl ?: iconUrl
                        repeatDays = if (this@AddReminderFragment.repeatType == DialogRepeatDays.DAILY) adapter.selectedItemsIds else null
                        repeatMonths = if (this@AddReminderFragment.repeatType == DialogRepeatDays.MONTHLY) adapter.selectedItemsIds else null
                        repeatType = this@AddReminderFragment.repeatType
                        targetTime = tempCal.timeInMillis
                        reminderMonthlyRepeatDate = tempCal.get(Calendar.DAY_OF_MONTH)
                    }
                    if (AlarmUtil.canScheduleExactAlarms(requireContext()))
                    {
                        // Rescheduling reuses the reminder's existing reminderId, so the new alarm
                        // takes the place of the old one instead of adding a second.
                        AlarmUtil.addNewAlarm(reminder = reminder!!)
                    }
                    else {
                        // The edit is not stored either, so the old alarm and the stored time stay
                        // in step.
                        Toast.makeText(requireContext(),
                            "Please provide Alarm permission",
                            Toast.LENGTH_SHORT).show()
                        return
                    }

                    // The update is stored only after scheduling has gone through.
                    reminderViewModel.updateReminder(reminder = reminder!!)
                    // The edited reminder is returned to the calling fragment under request code
                    // 101 with the same REMINDER_EXTRA key that initViews reads.
                    targetFragment?.onActivityResult(101, Activity.RESULT_OK, Intent().apply {
                        putExtra(Constants.REMINDER_EXTRA, reminder)
                    })
                    // Shown once, as for a new reminder above, before the screen closes.
                    activity?.showToast(getString(R.string.reminder_added))
                    // Unlike add mode, this path closes the screen by popping the fragment back
                    // stack.
                    fragmentManager?.popBackStack()
                }
            }
            // An empty choice from the dialog falls back to the default icon URL, and the preview
            // is then reloaded with Glide.
            tv_select_icon -> {
                val iconChangeListener = object: DialogChangeIcon.OnIconChangeListener{
                    override fun onDoneClick(newIcon: String) {
                        selectedIconUrl = if (newIcon.isNotEmpty()) newIcon else Constants.DEFAULT_CATEGORY_ICON_URL
                        Glide.with(img_reminder_icon.context)
                            .load(selectedIconUrl)
                            .into(img_reminder_icon)
                    }
                }
                activity?.let {
                    // The dialog is given the icon list from the stored item data and is tagged
                    // with the change_icon_dialog string.
                    DialogChangeIcon(it, iconChangeListener, PrefManager.getItemDataPref().icons).show(it.supportFragmentManager, getString(R.string.change_icon_dialog))
                }
            }
        }
    }

    private fun initViews() {
        // A parcelable under REMINDER_EXTRA switches the screen into edit mode; without it a new
        // reminder is created on save.
        reminder = arguments?.getParcelable(Constants.REMINDER_EXTRA)
        if (reminder != null) {
            tv_reminder_info.text = getString(R.string.edit_reminder)
            reminder?.run {
                et_reminder.setText(title)
                et_reminder_note.setText(desc)
                Glide.with(requireActivity())
                    .load(this.iconUrl)
                    .into(img_reminder_icon)
                tv_date_info.text = date
                tv_time_info.text = time
                // Qualified because inside run a bare repeatType would be the reminder's own
                // property.
                this@AddReminderFragment.repeatType = reminder!!.repeatType
                // The when both sets which views are visible and returns the label text; an
                // unknown type shows "never" and leaves the visibility unchanged.
                tv_repeat_info.text = when (reminder!!.repeatType) {
                    DialogRepeatDays.NEVER -> {
                        layout_select_month_day.makeGone()
                        tv_date_info.makeVisible()
                        tv_date.makeVisible()
                        getString(R.string.never)
                    }
                    DialogRepeatDays.DAILY -> {
                        layout_select_month_day.makeVisible()
                        tv_date.makeGone()
                        tv_date_info.makeGone()
                        tv_layout_heading.text = getString(R.string.select_days)
                        adapter.updateAdapter(type = Constants.TYPE_DAY_SELECTION)
                        // Saved selections are put back into the adapter after its type is set, so
                        // they apply to the matching list.
                        repeatDays?.let { days ->
                            adapter.setSelectedItems(list = days)
                        }
                        getString(R.string.daily)
                    }
                    DialogRepeatDays.MONTHLY -> {
                        layout_select_month_day.makeVisible()
                        tv_date.makeGone()
                        tv_date_info.makeGone()
                        tv_layout_heading.text = getString(R.string.select_months)
                        adapter.updateAdapter(type = Constants.TYPE_MONTHS_SELECTION)
                        repeatMonths?.let { months ->
                            adapter.setSelectedItems(list = months)
                        }
                        getString(R.string.monthly)
                    }
                    else -> { getString(R.string.never) }
                }
                // Copying the stored strings into the fields lets a save pass the time and date
                // checks without re-picking.
                this@AddReminderFragment.date = date
                this@AddReminderFragment.time = time
                // Stored time is "hh:mm AM/PM"; convert the hour back to 0-23
                dateTimeMap["HOUR"] = if (time.contains("PM")) time.substring(0, 2).toInt() % 12 + 12 else time.substring(0, 2).toInt() % 12
                // For "12:15 AM" the hour becomes 12 % 12 = 0, and for "05:30 PM" it becomes 5 %
                // 12 + 12 = 17; the minute is characters 3-4, giving 15 or 30.
                dateTimeMap["MINUTE"] = time.substring(3, 5).toInt()

                // The date is parsed only for non-repeating reminders, by the fixed dd/MM/yyyy
                // positions; "05/03/" followed by the year gives DAY 5 and MONTH 3 - 1 = 2.
                if (date.isNotEmpty() && reminder!!.repeatType == DialogRepeatDays.NEVER) {
                    dateTimeMap["DAY"] = date.substring(0, 2).toInt()
                    dateTimeMap["MONTH"] = date.substring(3, 5).toInt() - 1
                    dateTimeMap["YEAR"] = date.substring(6, 10).toInt()
                }
                Timber.d("---->>>> HASHMAP SUB DATA $dateTimeMap")
            }
        }
        else {
            // In add mode the preview starts with the default icon, the same URL save falls back
            // to.
            Glide.with(requireActivity())
                .load(Constants.DEFAULT_CATEGORY_ICON_URL)
                .into(img_reminder_icon)
            tv_reminder_info.text = getString(R.string.add_reminder)
        }
    }

    /**
     * Attaches this fragment as the click listener; img_back gets its own lambda in onViewCreated.
     * cl_add_reminder is registered too but matches no branch in onClick, so its clicks do nothing
     * there.
     */
    private fun setListeners() {
        tv_save.setOnClickListener(this)
        tv_select_icon.setOnClickListener(this)
        tv_repeat_reminder.setOnClickListener(this)
        tv_repeat_info.setOnClickListener(this)
        tv_time.setOnClickListener(this)
        tv_time_info.setOnClickListener(this)
        tv_date.setOnClickListener(this)
        tv_date_info.setOnClickListener(this)
        cl_add_reminder.setOnClickListener(this)
    }

}
