/*
 * Declares two no-argument callbacks for a dialog's OK and cancel choices.
 */
package com.quatetia.grocery.util

interface DialogListener{
    fun onOkClicked()
    fun onCancelClicked()
}
