package com.quatetia.grocery

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.quatetia.grocery.room.database.GroceryDatabase
import com.quatetia.grocery.server.GroceryServer
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.PrefManager
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Shared set-up for the app's tests: a clean app state and the server replacement on its port. */
abstract class AppTest {

    @Before
    fun cleanApp() {
        // The port is taken from server_url, so the app's own requests reach the replacement
        // server without changing the URL.
        GroceryServer.start(Uri.parse(Constants.context.getString(R.string.server_url)).port)
        // Each test starts with an empty server state, no stored preferences and empty tables.
        GroceryServer.reset()
        PrefManager.clearAllPref()
        GroceryDatabase.getDatabase(Constants.context).clearAllTables()
    }

    private val screens = ArrayList<ActivityController<out Activity>>()

    /** Starts a screen as Android would; it is closed after the test so its observers don't act on the next test's data. */
    fun <T : Activity> launch(screen: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(screen, intent).setup().also { screens += it }.get()

    @After
    fun closeLaunchedScreens() = screens.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper until [done] holds, while the app's IO coroutines and the server work. */
    fun waitUntil(what: String, timeoutMillis: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            idle()
            if (done()) return
            // fail throws, which ends the loop. The sleep gives background threads time to work
            // between passes.
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** Visible texts of a view tree, in layout order. */
    fun visibleTexts(view: View): List<String> {
        // isShown is false when the view or any of its ancestors is hidden.
        if (!view.isShown) return emptyList()
        if (view is TextView) return listOf(view.text.toString()).filter { it.isNotBlank() }
        // The TextView check comes first, so a Button's label is collected as a text.
        if (view is android.view.ViewGroup) return (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        return emptyList()
    }
}
