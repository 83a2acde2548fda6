/*
 * Lists the outcomes a dashboard request can report, each holding its response or an error
 * message.
 */
package com.quatetia.grocery.ui.home.dashboard

import com.cp67.utils.RetryInterface
import com.quatetia.grocery.data.ItemDataResponse
import com.quatetia.grocery.data.UserSubscriptionResponse

sealed class ItemState {
    class SubscriptionSuccess(val response: UserSubscriptionResponse) : ItemState()
    class Success(val response: ItemDataResponse) : ItemState()
    class Failure(val error: String) : ItemState()
    /**
     * Also holds a RetryInterface so observers can rerun the failed call.
     */
    class Retry(val errorRetry: String, var retry: RetryInterface) : ItemState()

}
