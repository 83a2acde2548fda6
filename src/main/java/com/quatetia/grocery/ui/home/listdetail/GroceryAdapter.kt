/*
 * Binds a list of GroceryDetail records to item_grocery rows in a RecyclerView and reports taps
 * back through OnGroceryListClickListener. The itemType given at construction decides how each row
 * is filled: favourite and recent lists show only the name and a heart toggle, while normal lists
 * add category headers, notes, store names, a selection checkbox, edit taps and cross-off taps.
 * Rows change flags such as isFavourite, isPurchase and isChecked directly on the GroceryDetail
 * objects in the list before calling the listener, so the caller receives the updated record.
 * showSelection and selectAll rewrite flags across the whole list and then redraw it.
 */
package com.quatetia.grocery.ui.home.listdetail

import android.graphics.Paint
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quatetia.grocery.R
import com.quatetia.grocery.room.entity.GroceryDetail
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.PrefManager
import com.quatetia.grocery.util.makeGone
import com.quatetia.grocery.util.makeVisible
import kotlinx.android.synthetic.main.item_grocery.view.*

class GroceryAdapter(
    private var groceryList: ArrayList<GroceryDetail>,
    val listener: OnGroceryListClickListener,
    private val isShowStoreName: Boolean,
    private val itemType: Int
) :
    RecyclerView.Adapter<GroceryAdapter.GroceryViewHolder>() {

    // Adapter-wide rather than per row, so every view holder shares it; it holds the id of the
    // item waiting for a second tap, or null when no tap is pending.
    private var firstTapItemId: Int? = null
    // Returns the adapter's own list reference, so flags changed by the rows are visible to the
    // caller through it.
    fun getGroceryList() = groceryList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroceryViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_grocery, parent, false)
        return GroceryViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroceryViewHolder, position: Int) {
        holder.bind(groceryList[position])
        // Keeps each bound holder out of RecyclerView's reuse pool, so a row's views, visibility
        // and click listeners are not handed to a different item.
        holder.setIsRecyclable(false)
    }

    override fun getItemCount(): Int {
        return groceryList.size
    }

    // Swaps in a new list reference and redraws every row; the old list is no longer touched by
    // later taps.
    fun updateAdapter(groceryList: ArrayList<GroceryDetail>) {
        this.groceryList = groceryList
        notifyDataSetChanged()
    }

    // Only visible items are changed; hidden items keep their previous showSelection and isChecked
    // values. Every visible item is unchecked whichever way selection is switched.
    fun showSelection(showSelection: Boolean) {
        groceryList.forEach {
            if (!it.isHidden) {
                it.showSelection = showSelection
                it.isChecked = false
            }
        }
        notifyDataSetChanged()
    }

    // Returns list positions, not item ids; for example, with items 0 and 2 checked the result is
    // [0, 2].
    fun getSelectedItems(): ArrayList<Int> {
        val items = ArrayList<Int>()
        for (i in 0 until groceryList.size) {
            if (groceryList[i].isChecked)
                items.add(i)
        }
        return items
    }

    // Like showSelection, this leaves hidden items unchecked, and the count reported is the number
    // of visible items.
    fun selectAll(selectAll: Boolean) {
        groceryList.forEach {
                it.isChecked = selectAll && !it.isHidden
        }
        notifyDataSetChanged()
        if(selectAll) {
            listener.onSelectedCountChange(groceryList.count { !it.isHidden })
        }else{
            listener.onSelectedCountChange(0)
        }
    }

    inner class GroceryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each branch sets the listeners again on every bind, so the closures always refer to the
         * groceryDetail currently bound to this row.
         */
        fun bind(groceryDetail: GroceryDetail) {
            when (itemType) {
                Constants.FAVOURITE_ITEMS, Constants.RECENT_ITEMS -> {
                    // Favourite and recent rows hide everything but the name and heart; the item
                    // name gets no tap handler here.
                    itemView.view3.makeGone()
                    itemView.tv_category_name.makeGone()
                    itemView.tv_edit_tiem.makeGone()
                    itemView.tv_note.makeGone()
                    itemView.tv_store.makeGone()
                    itemView.cb_is_selected.makeGone()
                    itemView.img_category_icon.makeGone()
                    itemView.tv_item_name.text = groceryDetail.itemName
                    itemView.tv_fav.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        if (!groceryDetail.isFavourite)
                            R.drawable.ic_fav else
                            R.drawable.ic_fav_red,
                        0,
                        0, 0
                    )
                    // The flag is flipped and the icon redrawn at once, without waiting for a
                    // redraw of the list, then the changed record is passed on.
                    itemView.tv_fav.setOnClickListener {
                        groceryDetail.isFavourite = !groceryDetail.isFavourite
                        itemView.tv_fav.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            if (groceryDetail.isFavourite)
                                R.drawable.ic_fav_red else
                                R.drawable.ic_fav,
                            0,
                            0, 0
                        )
                        listener.onGroceryItemFavClick(groceryDetail)
                    }
                }
                Constants.NORMAL_ITEMS -> {
                    itemView.tv_item_name.text = groceryDetail.itemName
                    // The category header is drawn inside the item's own row when isShowCategory
                    // is set, and it stays visible even when the item itself is hidden.
                    if (groceryDetail.isShowCategory) {
                        itemView.tv_category_name.makeVisible()
                        itemView.tv_category_name.text = groceryDetail.categoryName
                        // Loads the icon with the shared context held in Constants rather than the
                        // row's own context.
                        Glide.with(Constants.context)
                            .load(groceryDetail.categoryIconUrl)
                            .into(itemView.img_category_icon)
                        // A category stored as "Unknown" is displayed as "Others"; the stored name
                        // is left unchanged.
                        if (groceryDetail.categoryName == "Unknown") {
                            itemView.tv_category_name.text = "Others"
                        }
                    } else {
                        itemView.tv_category_name.makeGone()
                        itemView.img_category_icon.makeGone()
                    }
                    // A hidden item hides its name, heart and edit button, so such a row shows at
                    // most its category header.
                    if (groceryDetail.isHidden) {
                        itemView.tv_item_name.makeGone()
                        itemView.tv_fav.makeGone()
                        itemView.tv_edit_tiem.makeGone()
                    } else {
                        itemView.tv_item_name.makeVisible()
                        itemView.tv_fav.makeVisible()
                        itemView.tv_edit_tiem.makeVisible()
                    }
                    if (groceryDetail.showSelection) {
                        itemView.cb_is_selected.makeVisible()
                        // The box is set from the model before the listener is attached.
                        itemView.cb_is_selected.isChecked = groceryDetail.isChecked
                        itemView.cb_is_selected.setOnCheckedChangeListener { buttonView, isChecked ->
                            groceryDetail.isChecked = isChecked
                            // Recounts checked items across the whole list on each change instead
                            // of adding or subtracting one.
                            listener.onSelectedCountChange(groceryList.count { it.isChecked })
                        }
                    } else itemView.cb_is_selected.makeGone()

                    // Purchased items are shown struck through
                    if (groceryDetail.isPurchase)
                        itemView.tv_item_name.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                    else
                        itemView.tv_item_name.setPaintFlags(0)

                    // A note shows only when it is non-empty and the item is not hidden.
                    if (groceryDetail.itemNote.isNotEmpty() and !groceryDetail.isHidden) {
                        itemView.tv_note.makeVisible()
                        itemView.tv_note.text = groceryDetail.itemNote
                    } else {
                        itemView.tv_note.makeGone()
                    }

                    // The store name needs all three: a non-empty store, the adapter-level
                    // isShowStoreName flag and a visible item.
                    if (groceryDetail.assignedStore.isNotEmpty() and isShowStoreName and !groceryDetail.isHidden) {
                        itemView.tv_store.makeVisible()
                        itemView.tv_store.text = groceryDetail.assignedStore
                    } else {
                        itemView.tv_store.makeGone()
                    }

                    // Not a favourite gives ic_fav, a favourite gives ic_fav_red; the click
                    // handler below uses the same mapping after flipping the flag.
                    itemView.tv_fav.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        if (!groceryDetail.isFavourite)
                            R.drawable.ic_fav else
                            R.drawable.ic_fav_red,
                        0,
                        0, 0
                    )

                    itemView.tv_fav.setOnClickListener {
                        groceryDetail.isFavourite = !groceryDetail.isFavourite
                        itemView.tv_fav.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            if (groceryDetail.isFavourite)
                                R.drawable.ic_fav_red else
                                R.drawable.ic_fav,
                            0,
                            0, 0
                        )
                        listener.onGroceryItemFavClick(groceryDetail)
                    }
                    itemView.tv_edit_tiem.setOnClickListener {
                        // adapterPosition is read when the click happens, giving the row's current
                        // position rather than the one it had when bound.
                        listener.onGroceryItemEditClick(adapterPosition, groceryDetail)
                    }
                    itemView.tv_item_name.setOnClickListener {
                        // With crossOffItemsType TYPE_SINGLE, a single tap toggles purchase; any other
                        // value needs two taps.
                        if(PrefManager.getCrossOffItemsType() == Constants.TYPE_SINGLE) {
                            // The flag is flipped in place before the listener runs, so
                            // onGroceryItemClick receives the already toggled state.
                            groceryDetail.isPurchase = !groceryDetail.isPurchase
                            listener.onGroceryItemClick(groceryDetail)
                        }else{
                            // Otherwise an item is crossed off only by a second tap within 800 ms
                            if(firstTapItemId != null && firstTapItemId == groceryDetail.id) {
                                groceryDetail.isPurchase = !groceryDetail.isPurchase
                                listener.onGroceryItemClick(groceryDetail)
                            }
                            else{
                                // The first tap is remembered by item id, so a tap on another row
                                // within 800 ms is a first tap for that row.
                                firstTapItemId = groceryDetail.id
                                // The delayed reset runs on the looper of the thread that created
                                // the Handler, here the UI thread handling the click.
                                Handler().postDelayed({
                                    firstTapItemId = null
                                }, 800)
                            }
                        }
                    }
                }
            }
        }
    }

    // Callbacks to the screen hosting the list; each one is fired after the adapter has already
    // updated the affected GroceryDetail.
    interface OnGroceryListClickListener {
        fun onGroceryItemClick(groceryDetail: GroceryDetail)
        fun onGroceryItemEditClick(position: Int, groceryDetail: GroceryDetail)
        fun onGroceryItemFavClick(groceryDetail: GroceryDetail)
        /**
         * Receives the number of checked items, recounted over the whole list, or 0 when selectAll
         * clears the selection.
         */
        fun onSelectedCountChange(count: Int)
    }
}
