/*
 * Outcomes of a change-password request: a server response, a plain error message, or a retryable
 * error carrying its retry callback.
 */
package com.quatetia.grocery.ui.changepassword

import com.cp67.utils.RetryInterface
import com.quatetia.grocery.data.UserResponse

sealed class ChangePasswordState {
    class Success(val response: UserResponse) : ChangePasswordState()
    class Failure(val error: String) : ChangePasswordState()
    class Retry(val errorRetry: String, var retry: RetryInterface) : ChangePasswordState()
}
