package com.quatetia.grocery.base

import kotlinx.coroutines.Job

/**
 * Common superclass of the *ViewModelImpl services. It holds the latest request's Job; a new job
 * only replaces the reference and does not cancel the previous request, because one service may
 * run two requests back to back (ItemViewModelImpl: item data, then subscription).
 */
open class BaseViewModelImpl : BaseInteractor {

    // Subclasses write both `job = ...` and `setJob(...)`; the setter's JVM name keeps the two
    // from clashing.
    @set:JvmName("assignJob")
    var job: Job? = null

    fun setJob(job: Job?) {
        this.job = job
    }

    /**
     * Cancels only the latest job; an earlier request whose reference was replaced by setJob or
     * assignment keeps running.
     */
    override fun destroy() {
        job?.cancel()
    }
}
