/*
 * Orders items by category through compareValues, which sorts a null category before any non-null
 * one.
 */
package com.quatetia.grocery.ui.home.listdetail

import com.quatetia.grocery.data.Item
import kotlin.comparisons.compareValues

class CategoryComparator : Comparator<Item> {
    override fun compare(o1: Item, o2: Item): Int {
        return compareValues(o1.category, o2.category)
    }
}
