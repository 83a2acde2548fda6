/*
 * Screen state: Render carries data, while Loading and Retry carry none and fit any T.
 */
package com.quatetia.grocery.base

sealed class ScreenState<out T> {
    class Render<out T>(val renderState: T):
        ScreenState<T>()

    object Loading: ScreenState<Nothing>()
    object Retry: ScreenState<Nothing>()
}
