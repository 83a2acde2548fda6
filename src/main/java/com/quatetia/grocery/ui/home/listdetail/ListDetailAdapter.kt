/*
 * Shows one row per category, each holding a nested ListDetailSubItemAdapter for that category's
 * sub items, and tracks which sub items are checked. Checkbox changes come up from the sub adapter
 * through onSelectedCountChange. That method updates the model's isChecked, recounts checked items
 * across all categories, records or drops a (parent, child) position pair, and reports the count
 * to OnListDetailListener. selectAllItems and showSelection write the flags into the model
 * directly and then rebind every row.
 */
package com.quatetia.grocery.ui.home.listdetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.R
import com.quatetia.grocery.room.entity.ListDetailItemModel
import com.quatetia.grocery.room.entity.ListDetailSubItemModel
import com.quatetia.grocery.util.getItemPosByName
import timber.log.Timber

class ListDetailAdapter(
    private var list: ArrayList<ListDetailItemModel>,
    val listener: OnListDetailListener
) : RecyclerView.Adapter<ListDetailAdapter.ListDetailViewHolder>(),ListDetailSubItemAdapter.OnSubItemOperationsListener {

    private val selectedPositionList = ArrayList<PositionHolder>()
    /**
     * Reassigned on each bind, so this holds only the sub adapter of the row bound most recently.
     */
    private lateinit var subAdapter:ListDetailSubItemAdapter

    /**
     * Data-class equality compares both positions, so contains and remove match a pair by value.
     */
    data class PositionHolder(val parentPosition:Int,val childPosition:Int)

    interface OnListDetailListener {
        fun onSubItemEditClick(subItemPosition: Int, category: String)
        fun onSelectedCountChange(count:Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListDetailViewHolder {

        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.rv_item_list_detail, parent, false)
        return ListDetailViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListDetailViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount() = list.size

    inner class ListDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: ListDetailItemModel) {

            subAdapter = ListDetailSubItemAdapter(item,this@ListDetailAdapter)

            itemView.findViewById<AppCompatTextView>(R.id.tv_category_name).text = item.category

            itemView.findViewById<RecyclerView>(R.id.rv_sub_items).apply {


                adapter = subAdapter
            }

        }

    }

    override fun onSubItemEditClick(subItemPosition: Int, category: String) {

        listener.onSubItemEditClick(subItemPosition,category)

    }

    override fun onSelectedCountChange(subItemPosition: Int, category: String,isChecked:Boolean) {

        // The sub adapter reports only its own position and category name, so the parent position
        // is looked up by that name.
        val parentPosition = list.getItemPosByName(category)

        list[parentPosition].subItemList[subItemPosition].isChecked = isChecked

        // The count is recomputed from isChecked over every sub item rather than from
        // selectedPositionList; for example, 2 checked in one category and 1 in another gives 3.
        var selectedCount = 0

        list.forEach {listDetailItemModel ->

            listDetailItemModel.subItemList.forEach {listDetailSubItemModel ->

                if(listDetailSubItemModel.isChecked) selectedCount++

            }

        }

        if(isChecked){

            selectedPositionList.add(PositionHolder(parentPosition,subItemPosition))

        }else{

            val deselectedPositionHolder = PositionHolder(parentPosition,subItemPosition)

            // Unchecking a pair that was never recorded leaves the list unchanged.
            if(selectedPositionList.contains(deselectedPositionHolder)){
                selectedPositionList.remove(deselectedPositionHolder)
            }


        }

        listener.onSelectedCountChange(selectedCount)


    }

    /**
     * Marks every sub item checked and lists all positions once; entries already in
     * selectedPositionList are cleared first. For 2 categories with 3 and 2 items, count is 5.
     */
    fun selectAllItems(){

        var selectedCount = 0

        selectedPositionList.clear()

        list.forEachIndexed {parentIndex,listDetailItemModel ->

            listDetailItemModel.subItemList.forEachIndexed {subIndex, listDetailSubItemModel->

                listDetailSubItemModel.isChecked = true

                selectedCount++

                selectedPositionList.add(PositionHolder(parentIndex,subIndex))

            }

        }
        Timber.d("---->>>> SA ${selectedPositionList.size}")
        // A full rebind is needed because rows read isChecked only in bind, and it was changed on
        // the model directly.
        notifyDataSetChanged()
        listener.onSelectedCountChange(selectedCount)

    }

    /**
     * Entering or leaving selection mode empties the tracked positions and reports a count of 0.
     * Leaving also unchecks every sub item, while entering keeps each isChecked as it was.
     */
    fun showSelection(showSelection:Boolean){

        selectedPositionList.clear()

        list.forEach {listDetailItemModel ->

            listDetailItemModel.subItemList.forEach {listDetailSubItemModel ->

                listDetailSubItemModel.showSelection = showSelection

                if(!showSelection){
                    listDetailSubItemModel.isChecked = showSelection
                }


            }

        }

        notifyDataSetChanged()

        listener.onSelectedCountChange(0)

    }

    /**
     * Returns the field itself, not a copy, so later selection changes show through and changes
     * made by the caller alter tracking.
     */
    fun getSelectedItemsPosition():ArrayList<PositionHolder> = selectedPositionList

    fun updateAdapter(updatedList:ArrayList<ListDetailItemModel>){

        // Only the list reference and the rows change; selectedPositionList is not touched here.
        list = updatedList
        notifyDataSetChanged()
    }

}
