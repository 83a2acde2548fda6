/*
 * Application class that saves itself in the companion on startup, so that context reaches the app
 * from anywhere, and then creates the notification channel.
 */
package com.quatetia.grocery.base

import android.app.Application
import com.quatetia.grocery.util.NotificationUtil

class BaseApp : Application() {

    override fun onCreate() {
        super.onCreate()

        INSTANCE = this
        setupLogTimber()
        NotificationUtil.createNotificationChannel()
    }

    companion object {
        private lateinit var INSTANCE: BaseApp

        /**
         * Reading this before onCreate has run throws, because INSTANCE is lateinit.
         */
        val context: BaseApp get() = INSTANCE
    }

    private fun setupLogTimber() {
    }
}
