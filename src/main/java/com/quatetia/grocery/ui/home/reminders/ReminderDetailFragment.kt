/*
 * Shows one reminder's title, note, time, icon and a repeat summary, and opens an edit screen for
 * it. The reminder is read from the arguments on the first view creation and kept in a field.
 * Because the instance is retained, a recreated view reuses that field instead of the arguments.
 * Tapping edit adds AddReminderFragment on top with this fragment as its target and request code
 * 101. A RESULT_OK reply replaces the field with the returned parcel and redraws the same views.
 */
package com.quatetia.grocery.ui.home.reminders

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.quatetia.grocery.R
import com.quatetia.grocery.room.entity.Reminder
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.dialog.DialogRepeatDays

/**
 * Shows one reminder passed in the arguments under REMINDER_EXTRA and opens it in
 * AddReminderFragment for editing. The edited copy comes back through onActivityResult.
 */
class ReminderDetailFragment : Fragment() {
    /**
     * Null until initView reads the arguments; afterwards it holds either the argument copy or the
     * edited copy returned under request code 101, and every redraw reads from here.
     */
    private var reminder: Reminder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeping the fragment object alive across activity recreation is what keeps this field
        // filled, so onViewCreated can skip rereading the arguments.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_reminder_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A view made again for the retained instance keeps showing the reminder already loaded,
        // which after an edit is the returned copy.
        initView(reminder != null)
        requireView().findViewById<ConstraintLayout>(R.id.cl_reminderDetail)
            .setOnClickListener {
                // Intercepts clicks so they don't reach the views underneath
            }
        // The edit screen is added over R.id.container rather than replacing this fragment, so
        // this fragment stays in the manager to receive the result, and the "addReminder" back
        // stack entry lets Back remove the edit screen.
        requireView().findViewById<AppCompatTextView>(R.id.tv_edit_reminder).setOnClickListener {
            val addReminderFragment =  AddReminderFragment()
            // Request code 101 has to match the check in onActivityResult, and the target link is
            // the route the edited reminder comes back by.
            addReminderFragment.setTargetFragment(this, 101)
            activity?.supportFragmentManager?.beginTransaction()?.apply {
                val bundle = Bundle()
                // Sends the current field, which after an earlier edit is the edited copy, so a
                // second edit starts from the latest values.
                bundle.putParcelable(Constants.REMINDER_EXTRA,reminder)
                addReminderFragment.arguments = bundle
                add(R.id.container, addReminderFragment)
                addToBackStack("addReminder")
                commit()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, and results that are not OK such as a cancel, leave the shown
        // reminder as it is.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // A null intent or a missing extra sets the field to null, and then initView(true)
            // updates no views.
            reminder = data?.getParcelableExtra(Constants.REMINDER_EXTRA)
            initView(true)
        }
    }

    /**
     * With true the field is used as it stands, so a returned edit isn't overwritten by the
     * original arguments; with false the arguments are read first.
     */
    private fun initView(isReminderInitialised: Boolean) {
        if (!isReminderInitialised) {
            reminder = arguments?.getParcelable(Constants.REMINDER_EXTRA)
        }
        // When the reminder is null, no view is touched and earlier text stays on screen.
        reminder?.let {
            requireView().findViewById<AppCompatTextView>(R.id.tv_reminder_title).text = it.title
            requireView().findViewById<AppCompatTextView>(R.id.tv_reminder_note).text = it.desc

            requireView().findViewById<AppCompatTextView>(R.id.tv_time).text = it.time
            Glide.with(activity!!).load(it.iconUrl)
                .into(requireView().findViewById<AppCompatImageView>(R.id.img_reminder_icon))
            val repeatTextView = requireView().findViewById<AppCompatTextView>(R.id.tv_repeat_days)
            // NEVER shows "-". DAILY prefixes a list of weekdays, and MONTHLY prefixes a day of
            // the month followed by a list of months. Any other value gives an empty line.
            val repeat = when (it.repeatType) {
                DialogRepeatDays.NEVER -> {
                    "-"
                }
                DialogRepeatDays.DAILY -> {
                    "Every"
                }
                DialogRepeatDays.MONTHLY -> {
                    "Every ${it.reminderMonthlyRepeatDate}${getNumberSuffix(it.reminderMonthlyRepeatDate)} of"
                }
                else -> {
                    ""
                }
            }
            // The builder starts with the prefix, and only the DAILY and MONTHLY branches append
            // names after it.
            val stringBuilder = StringBuilder(repeat)
            when (it.repeatType) {
                DialogRepeatDays.NEVER -> {

                }
                DialogRepeatDays.DAILY -> {
                    if (it.repeatDays != null) {
                        // A comma goes before each entry after the first; for example, repeatDays
                        // [1, 3, 5] gives "Every" then MON, ",", WED, ",", FRI.
                        it.repeatDays!!.forEachIndexed { index, repeatDay ->
                            if (index != 0 && index != it.repeatDays!!.size) {
                                stringBuilder.append(",")
                            }
                            // Indices run 0 for Sunday through 6 for Saturday; any other value
                            // appends nothing but still gets its comma.
                            when (repeatDay) {
                                0 -> {
                                    stringBuilder.append(Constants.SUN)
                                }
                                1 -> {
                                    stringBuilder.append(Constants.MON)
                                }
                                2 -> {
                                    stringBuilder.append(Constants.TUE)
                                }
                                3 -> {
                                    stringBuilder.append(Constants.WED)
                                }
                                4 -> {
                                    stringBuilder.append(Constants.THU)
                                }
                                5 -> {
                                    stringBuilder.append(Constants.FRI)
                                }
                                6 -> {
                                    stringBuilder.append(Constants.SAT)
                                }
                            }
                        }
                    }
                }
                DialogRepeatDays.MONTHLY -> {
                    if (it.repeatMonths != null) {
                        // Indices run 0 for January through 11 for December; for example, date 2
                        // with repeatMonths [0, 6] gives "Every 2nd of" then JAN, ",", JUL.
                        it.repeatMonths!!.forEachIndexed { index, repeatMonth ->
                            if (index != 0 && index != it.repeatMonths!!.size
                            ) {
                                stringBuilder.append(",")
                            }
                            when (repeatMonth) {
                                0 -> {
                                    stringBuilder.append(Constants.JAN)
                                }
                                1 -> {
                                    stringBuilder.append(Constants.FEB)
                                }
                                2 -> {
                                    stringBuilder.append(Constants.MAR)
                                }
                                3 -> {
                                    stringBuilder.append(Constants.APR)
                                }
                                4 -> {
                                    stringBuilder.append(Constants.MAY)
                                }
                                5 -> {
                                    stringBuilder.append(Constants.JUN)
                                }
                                6 -> {
                                    stringBuilder.append(Constants.JUL)
                                }
                                7 -> {
                                    stringBuilder.append(Constants.AUG)
                                }
                                8 -> {
                                    stringBuilder.append(Constants.SEP)
                                }
                                9 -> {
                                    stringBuilder.append(Constants.OCT)
                                }
                                10 -> {
                                    stringBuilder.append(Constants.NOV)
                                }
                                11 -> {
                                    stringBuilder.append(Constants.DEC)
                                }
                            }
                        }
                    }
                }
                else -> {

                }
            }
            repeatTextView.text = stringBuilder
        }
    }

    /**
     * Uses the last digit, with 11 to 13 excepted through the last two digits: 1 gives "st", 22
     * gives "nd", 12 and 112 give "th", and 0 gives "th".
     */
    private fun getNumberSuffix(number: Int): String {
        var suffix = "th"
        val mod10: Int = number % 10
        val mod100: Int = number % 100
        if (mod10 == 1 && mod100 != 11) {
            suffix = "st"
        } else if (mod10 == 2 && mod100 != 12) {
            suffix = "nd"
        } else if (mod10 == 3 && mod100 != 13) {
            suffix = "rd"
        }
        return suffix
    }
}
