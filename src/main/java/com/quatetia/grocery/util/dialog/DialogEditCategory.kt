/*
 * Edits a category's name and icon in a title-less dialog and reports the result to the listener.
 * onViewCreated shows the current name and default icon, and tapping the icon opens
 * DialogChangeIcon with this dialog as its OnIconChangeListener. When an icon is picked,
 * onDoneClick writes it into the category object held here and redraws it, so a later Done sends
 * that same, already-changed category along with the typed name. Done with an empty name shows a
 * toast and keeps the dialog open; Cancel closes it without notifying anyone, though an icon
 * picked earlier stays written into the category.
 */
package com.quatetia.grocery.util.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.quatetia.grocery.R
import com.quatetia.grocery.room.entity.LocalCategory
import com.quatetia.grocery.ui.home.addchangecategory.AddChangeCategoryActivity
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.PrefManager
import com.quatetia.grocery.util.showToast

class DialogEditCategory(
    private val activity: Context = Constants.context,
    private val listener: OnCategoryEditListener? = null,
    private val category: LocalCategory = LocalCategory()
) : DialogFragment(), DialogChangeIcon.OnIconChangeListener {
    // The system restores a shown dialog through the no-argument constructor, without the caller's
    // listener; such a copy closes at once instead of failing to be rebuilt.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismiss()
    }

    /**
     * The ConstraintLayout is a placeholder content view; DialogFragment later puts the view from
     * onCreateView into this dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val constraintLayout = ConstraintLayout(activity)
        constraintLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val dialog = Dialog(activity)

        // request to remove title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // setting custom layout to dialog
        dialog.setContentView(constraintLayout)

        // Set after setContentView so the window is full width and wraps its content's height.
        dialog.window?.setLayout(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_dialog_bg_insent_transparent)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // With a null container this returns the inflated layout; a non-null one would receive it
        // and be returned instead.
        return inflater.inflate(R.layout.dialog_edit_category, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The current name goes into a text view; the name read on Done comes from the separate
        // edit field.
        requireView().findViewById<AppCompatTextView>(R.id.tv_category_name).text = category.name
        // The same image view is reloaded by onDoneClick whenever a new icon is chosen.
        Glide.with(view.context)
            .load(category.defaultIcon)
            .into(
                requireView().findViewById<AppCompatImageView>(R.id.img_category_icon)
            )

        requireView().findViewById<AppCompatTextView>(R.id.tv_done).setOnClickListener {
            val name =
                requireView().findViewById<AppCompatEditText>(R.id.et_category_name).text.toString()
            // Only an empty string is rejected; whitespace-only names pass unchanged.
            if (name.isEmpty()) {
                showToast(view.context,"Name cannot be empty!")
                return@setOnClickListener
            }

            // The listener gets the category object itself, including any icon set by onDoneClick,
            // and runs before dismiss.
            listener?.onEditCategoryOkClick(category, name)
            dismiss()
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<AppCompatImageView>(R.id.img_category_icon).setOnClickListener {
            // If getItemDataPref returns null, DialogChangeIcon receives null icons. The cast
            // requires the context passed in to be an AddChangeCategoryActivity; any other context
            // throws ClassCastException on tap.
            DialogChangeIcon(
                activity, this, PrefManager.getItemDataPref()?.icons
            ).show(
                (activity as AddChangeCategoryActivity).supportFragmentManager,
                "changeIconDialog"
            )
        }
    }

    /**
     * Receives the edited category and the new name typed by the user.
     */
    interface OnCategoryEditListener {
        fun onEditCategoryOkClick(category: LocalCategory, newName: String)
    }

    /**
     * Callback from DialogChangeIcon: an empty string leaves the icon as it was, anything else
     * replaces defaultIcon and reloads the image. It uses requireView, so it must run while this
     * dialog's view still exists.
     */
    override fun onDoneClick(newIcon: String) {
        if (newIcon.isNotEmpty()) {
            category.defaultIcon = newIcon
            Glide.with(Constants.context)
                .load(newIcon)
                .into(
                    requireView().findViewById<AppCompatImageView>(R.id.img_category_icon)
                )
        }
    }
}
