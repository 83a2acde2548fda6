/*
 * Result of a sign-in request: the server response, an error message, or an error with a retry
 * action.
 */
package com.quatetia.grocery.ui.signin

import com.cp67.utils.RetryInterface
import com.quatetia.grocery.data.UserResponse

sealed class SignInState {

    class Success(val response: UserResponse) : SignInState()

    class Failure(val error: String) : SignInState()

    class Retry(val errorRetry: String, var retry: RetryInterface) : SignInState()

}
