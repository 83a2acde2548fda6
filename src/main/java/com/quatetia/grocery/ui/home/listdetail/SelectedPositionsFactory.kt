/*
 * Creates a new empty ArrayList<Int> each time it is invoked.
 */
package com.quatetia.grocery.ui.home.listdetail

internal object SelectedPositionsFactory : () -> ArrayList<Int> {
    override fun invoke(): ArrayList<Int> {
        return ArrayList()
    }
}
