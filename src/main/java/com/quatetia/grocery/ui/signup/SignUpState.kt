/*
 * Models sign-up outcomes: a returned user, a plain failure message, or a message carrying a retry
 * action.
 */
package com.quatetia.grocery.ui.signup

import com.cp67.utils.RetryInterface
import com.quatetia.grocery.data.UserResponse

sealed class SignUpState {
    class Success(val response: UserResponse) : SignUpState()
    class Failure(val error: String) : SignUpState()
    class Retry(val errorRetry: String, var retry: RetryInterface) : SignUpState()
}
