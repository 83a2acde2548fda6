/*
 * Runs one background task at a time for a view model: execute gathers callbacks into a Request,
 * cancels the previous job, and launches a coroutine on foregroundContext that runs
 * executeOnBackground on backgroundContext. The result, a cancellation or any other exception is
 * then passed to the matching Request callback on the foreground dispatcher. parentJob is shared
 * state that execute replaces and unsubscribe cancels.
 */
package com.quatetia.grocery.base

import androidx.lifecycle.ViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

abstract class BaseViewModel<T> : ViewModel() {

    private var parentJob = Job()
    var backgroundContext: CoroutineDispatcher = Dispatchers.IO
    var foregroundContext: MainCoroutineDispatcher = Dispatchers.Main

    fun execute(block: Request<T>.() -> Unit) {
        val request = Request<T>().apply(block)

        // A cancelled Job cannot start new children, so after the old job is cancelled a fresh Job
        // is created for this run.
        unsubscribe()
        parentJob = Job()
        val scope = CoroutineScope(foregroundContext + parentJob)
        scope.launch {
            try {
                val result = withContext(backgroundContext) {
                    executeOnBackground()
                }

                request.invoke(result)
            } catch (cancelException: CancellationException) {
                Timber.e(cancelException, "cancelException")
                request.invoke(cancelException)
            } catch (e: Exception) {
                Timber.e("exception ${e.localizedMessage}")
                request.invoke(e)
            }
        }
    }

    protected abstract suspend fun executeOnBackground(): T

    class Request<T> {
        /**
         * Each callback is optional; an unset one silently drops its outcome, and setting one
         * twice keeps the last.
         */
        private var onComplete: ((T) -> Unit)? = null
        private var onError: ((Throwable) -> Unit)? = null
        private var onCancel: ((CancellationException) -> Unit)? = null

        fun onComplete(block: (T) -> Unit) {
            onComplete = block
        }

        fun onError(block: (Throwable) -> Unit) {
            onError = block
        }

        fun onCancel(block: (CancellationException) -> Unit) {
            onCancel = block
        }

        fun invoke(t: T) {
            onComplete?.invoke(t)
        }

        fun invoke(t: Throwable) {
            onError?.invoke(t)
        }

        fun invoke(t: CancellationException) {
            onCancel?.invoke(t)
        }
    }

    fun unsubscribe() {
        parentJob.cancelChildren()
        parentJob.cancel()
    }
}
