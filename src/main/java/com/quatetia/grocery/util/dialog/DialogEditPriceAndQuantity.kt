/*
 * Shows an editor for one grocery item's price, quantity and unit, and hands the edited item to a
 * listener on Done. onCreateDialog builds a bare untitled window and onCreateView inflates the
 * form into it. onViewCreated then fills the unit spinner from stored item data, prefills the
 * fields and wires the buttons. The fragment is also the text watcher for both fields, recomputing
 * the total on each edit, and the spinner listener, holding the picked unit in selectedUnit until
 * Done. Done writes the parsed values into the item passed to the constructor, closes the dialog
 * and then calls onDoneClick.
 */
package com.quatetia.grocery.util.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.quatetia.grocery.R
import com.quatetia.grocery.room.entity.GroceryDetail
import com.quatetia.grocery.util.PrefManager
import com.quatetia.grocery.util.Constants

class DialogEditPriceAndQuantity(private var groceryDetail: GroceryDetail = GroceryDetail(), private val activityContext: Context = Constants.context,private val listener: OnUpdateQuantityPriceListener? = null):
    DialogFragment(), TextWatcher,AdapterView.OnItemSelectedListener {
    // The system restores a shown dialog through the no-argument constructor, without the caller's
    // listener; such a copy closes at once instead of failing to be rebuilt.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismiss()
    }

    private val units = ArrayList<String>()
    /**
     * Starts as the item's current unit and is replaced by each spinner selection; only Done
     * copies it back into the item.
     */
    private var selectedUnit = groceryDetail.itemUnit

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
        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_dialog_bg_insent_transparent)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_edit_price_quantity,container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Unit names are taken from the stored item data in stored order; the double-bang throws
        // if that preference returns null.
        PrefManager.getItemDataPref()!!.units.forEach {
            units.add(it.name)
        }
        // Creating adapter for spinner
        val dataAdapter =
            ArrayAdapter(activityContext, android.R.layout.simple_spinner_item, units)

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // Fields are prefilled only when both price and quantity are nonzero, e.g. price 2.5 and
        // quantity 4 show a total of "10.0", while a new item with zeros leaves them empty. The
        // text is set before the watchers are attached below, so the total is worked out here
        // rather than by afterTextChanged.
        if (groceryDetail.itemPrice != 0.0 && groceryDetail.itemQuantity != 0){
            view.findViewById<AppCompatEditText>(R.id.et_price).setText(groceryDetail.itemPrice.toString())
            view.findViewById<AppCompatEditText>(R.id.et_quantity).setText(groceryDetail.itemQuantity.toString())
            val totalCostView = view.findViewById<AppCompatTextView>(R.id.tv_total_cost)
            val totalCost = (groceryDetail.itemPrice * groceryDetail.itemQuantity).toString()
            totalCost.substring(0, totalCost.indexOf(".") + 2)
            totalCostView.setText(totalCost)
        }

        view.findViewById<AppCompatSpinner>(R.id.sp_unit).adapter = dataAdapter
        view.findViewById<AppCompatSpinner>(R.id.sp_unit).onItemSelectedListener = this
        // The item's unit name is mapped to a fixed spinner position, and any name not listed
        // falls to position 7.
        view.findViewById<AppCompatSpinner>(R.id.sp_unit).setSelection(
            when(groceryDetail.itemUnit){
                "gm" -> 0
                "Ounce" -> 1
                "cup" -> 2
                "tsp" -> 3
                "Pound" -> 4
                "Litre" -> 5
                "Kg" -> 6
                "Others" -> 7
                else -> 7
            }
        )

        view.findViewById<AppCompatTextView>(R.id.tv_cancel).setOnClickListener { dismiss() }

        // Both fields share one watcher, so an edit to either recomputes the total from both.
        view.findViewById<AppCompatEditText>(R.id.et_price).addTextChangedListener(this)
        view.findViewById<AppCompatEditText>(R.id.et_quantity).addTextChangedListener(this)

        view.findViewById<AppCompatTextView>(R.id.tv_done).setOnClickListener {
            var price = view.findViewById<AppCompatEditText>(R.id.et_price).text.toString()
            val quantity = view.findViewById<AppCompatEditText>(R.id.et_quantity).text.toString()

            // A lone "." does not parse as a number and would keep the old price; mapping it, and
            // ".0", to "0" stores a zero price instead.
            if (price == "." || price == ".0") price = "0"

            // An empty field, or text that cannot be parsed such as "-" in the price or a quantity
            // beyond the int range, leaves the old value in place.
            price.toDoubleOrNull()?.let { groceryDetail.itemPrice = it }
            quantity.toIntOrNull()?.let { groceryDetail.itemQuantity = it }
            groceryDetail.itemUnit = selectedUnit

            // The dialog closes before the callback runs; the listener receives the same instance
            // given to the constructor, now changed in place.
            dismiss()
            listener?.onDoneClick(groceryDetail)
        }

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Both fields are read afresh on every change rather than using s, since s holds only the
     * field that was edited. Example: price "1.5" with quantity "3" shows "4.5", and quantity "0"
     * shows "0.0".
     */
    override fun afterTextChanged(s: Editable?) {
        val price = requireView().findViewById<AppCompatEditText>(R.id.et_price).text.toString()
        val quantity = requireView().findViewById<AppCompatEditText>(R.id.et_quantity).text.toString()

        // These three price texts are shown as a zero total without being parsed.
        if (price == "." || price == "0" || price == ".0"){
            requireView().findViewById<AppCompatTextView>(R.id.tv_total_cost).text = "0.0"
        }else{
            // If either field is empty, or a price that parses to zero such as "0.00", or text
            // that cannot be parsed, the total falls back to "0.0".
            if (price.isNotEmpty() && quantity.isNotEmpty()) {
                val qnt = quantity.toIntOrNull() ?: 0
                val pr = price.toDoubleOrNull() ?: 0.0

                if (pr != 0.0) {
                    if (qnt != 0) {
                        // The product is shown through Double.toString with no rounding, so price
                        // 0.1 with quantity 3 shows "0.30000000000000004".
                        val total = pr * qnt
                        requireView().findViewById<AppCompatTextView>(R.id.tv_total_cost).text =
                            total.toString()
                    }
                    else
                        requireView().findViewById<AppCompatTextView>(R.id.tv_total_cost).text =
                        "0.0"
                } else requireView().findViewById<AppCompatTextView>(R.id.tv_total_cost).text = "0.0"
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_total_cost)
                    .setText("0.0")
            }
        }
    }

    override fun onItemSelected(
        adapterView: AdapterView<*>?,
        view: View?,
        pos: Int,
        id: Long
    ) {
        // Fires on the first layout as well as on user picks; the chosen item's text is written
        // into the item on Done, even if the user never touches the spinner, and Cancel drops it.
        selectedUnit = adapterView?.getItemAtPosition(pos).toString()
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {}

    interface OnUpdateQuantityPriceListener{
        fun onDoneClick(groceryDetail: GroceryDetail)
    }
}
