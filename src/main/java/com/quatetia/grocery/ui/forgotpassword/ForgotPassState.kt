/*
 * The three outcomes of a forgot-password request that the view model wraps in ScreenState.Render.
 */
package com.quatetia.grocery.ui.forgotpassword

import com.cp67.utils.RetryInterface

sealed class ForgotPassState {
    class Success(val message: String) : ForgotPassState()
    class Failure(val error: String) : ForgotPassState()
    class Retry(val errorRetry: String, var retry: RetryInterface) : ForgotPassState()
}
