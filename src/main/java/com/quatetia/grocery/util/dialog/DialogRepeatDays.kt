/*
 * Lets the user choose how often something repeats, sends one of three integer codes to the
 * listener and then closes. The codes live in the companion object, with an annotation that limits
 * parameters to those values. Each of the three rows in the inflated layout sends one code. The
 * window is built untitled in onCreateDialog with a white background resource, and the layout is
 * inflated into it in onCreateView.
 */
package com.quatetia.grocery.util.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.IntDef
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.quatetia.grocery.R
import com.quatetia.grocery.util.Constants

class DialogRepeatDays(private val activityContext: Context = Constants.context, private val listener: OnRepeatScheduleSelected? = null) : DialogFragment() {
    // The system restores a shown dialog through the no-argument constructor, without the caller's
    // listener; such a copy closes at once instead of failing to be rebuilt.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismiss()
    }

   /**
    * NEVER is 0, DAILY 1 and MONTHLY 2; callers receive and compare these plain ints rather than
    * an enum.
    */
   companion object {
       const val NEVER = 0
       const val DAILY = 1
       const val MONTHLY = 2

       /**
        * SOURCE retention keeps the annotation out of the compiled classes, so it only guides lint
        * checks on int arguments and has no effect at runtime.
        */
       @Retention(AnnotationRetention.SOURCE)
       @IntDef(NEVER, DAILY, MONTHLY)
       annotation class RepeatSchedule
   }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = ConstraintLayout(activityContext)
            layout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val dialog = Dialog(activityContext)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(layout)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window?.setBackgroundDrawableResource(R.drawable.custom_dialog_bg_insent_white)
            return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_select_repeat_days, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each of the three handlers calls the listener first and then dismisses; closing the
        // dialog by any other means sends no code.
        view.findViewById<AppCompatTextView>(R.id.tv_daily).setOnClickListener {
            listener?.onRepeatScheduleSelected(DAILY)
            dismiss()
        }

        view.findViewById<AppCompatTextView>(R.id.tv_monthly).setOnClickListener {
            listener?.onRepeatScheduleSelected(MONTHLY)
            dismiss()
        }

        view.findViewById<AppCompatTextView>(R.id.tv_never).setOnClickListener {
            listener?.onRepeatScheduleSelected(NEVER)
            dismiss()
        }
    }

    interface OnRepeatScheduleSelected{
        /**
         * The annotation marks scheduleType as one of the three companion codes.
         */
        fun onRepeatScheduleSelected(@RepeatSchedule scheduleType: Int)
    }
}
