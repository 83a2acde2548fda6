/*
 * Models the three outcomes of a subscription upload; Retry carries the error text plus a callback
 * that reruns the call.
 */
package com.quatetia.grocery.ui.home.upgrade

import com.cp67.utils.RetryInterface
import com.quatetia.grocery.data.UserSubscriptionResponse

sealed class UpgradeState {
    class Success(val response: UserSubscriptionResponse) : UpgradeState()
    class Failure(val error: String) : UpgradeState()
    class Retry(val errorRetry: String, var retry: RetryInterface) :
        UpgradeState()
}
