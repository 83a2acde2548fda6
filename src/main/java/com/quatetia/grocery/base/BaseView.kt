/*
 * Contract for screens: bar visibility flags, loading and retry display, toasts and a logout
 * prompt.
 */
package com.quatetia.grocery.base

import com.cp67.utils.RetryInterface

interface BaseView {
    fun requiredDefaultToolbar(): Boolean
    fun requiredBottomNavigation(): Boolean
    fun showLoading()
    fun hideLoading()
    fun showRetry(message: String, retry: RetryInterface)
    fun showToast(message: String)
    fun showToast(message: Int)

    fun showLogoutDialog()
}
