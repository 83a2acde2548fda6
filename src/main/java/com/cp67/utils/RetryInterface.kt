/*
 * Contract for a callback whose implementer reruns an action when onRetry is called.
 */
package com.cp67.utils

interface RetryInterface {

    fun onRetry()

}
