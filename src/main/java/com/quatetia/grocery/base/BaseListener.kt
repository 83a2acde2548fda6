/*
 * Callback contract for reporting a failure message, or an error together with a retry action.
 */
package com.quatetia.grocery.base

import com.cp67.utils.RetryInterface

interface BaseListener {
    fun onFailure(message: String)
    fun errorHandler(message: String, retry: RetryInterface)
}
