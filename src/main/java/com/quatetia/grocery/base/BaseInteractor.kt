/*
 * Contract whose only member is a destroy method with no arguments or result.
 */
package com.quatetia.grocery.base

interface BaseInteractor {
    fun destroy()
}
