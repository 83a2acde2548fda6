/*
 * Drives the upgrade screen through the billing stub and checks the result both in local prefs and
 * on the server. Each test starts with the stub's process-wide purchases cleared, a fresh guest
 * token, and the upgrade tab open with the pro item clicked. The purchases are cleared again after
 * each test.
 */
package com.quatetia.grocery.ui.home.upgrade

import android.view.View
import com.android.billingclient.api.BillingClient
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.quatetia.grocery.AppTest
import com.quatetia.grocery.R
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.home.openHomeTab
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.PrefManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

/** Plans, buying through billing (unpaid unless the test approves), the subscription sent to the server. */
@RunWith(RobolectricTestRunner::class)
class UpgradeTest : AppTest() {
    private lateinit var home: HomeActivity
    private lateinit var token: String

    /** Calls the server replacement directly, as another client of the same account would. */
    private fun server(path: String, form: String? = null): JsonObject {
        val c = URL(Constants.context.getString(R.string.server_url) + "api/v1/" + path).openConnection() as HttpURLConnection
        // Form requests never read token, which matters because guest login runs before the
        // lateinit token is set.
        c.setRequestProperty("Authorization", "Bearer ${if (form == null) token else ""}")
        // Writing a body turns the request into a POST; without a form it stays a GET.
        if (form != null) { c.doOutput = true; c.outputStream.use { it.write(form.toByteArray()) } }
        // Only the response's data object is returned; an HTTP error status throws when the stream
        // is read.
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject.getAsJsonObject("data")
    }

    @Before
    fun openUpgrade() {
        BillingClient.resetPurchasesForTest()
        token = server("users/guest_login", "devise_token=device-1").get("token").asString
        home = openHomeTab(R.id.action_upgrade, token)
        home.findViewById<View>(R.id.layout_item_pro).performClick()
    }

    @After
    fun forgetPurchases() = BillingClient.resetPurchasesForTest()

    @Test
    fun approvedPurchaseIsStoredAndSentToTheServer() {
        // Must come before the click, since launchBillingFlow consumes the approval.
        BillingClient.approveNextPurchaseForTest()
        home.findViewById<View>(R.id.btn_buy_premium).performClick(); idle()
        // The upload is asynchronous, so this polls until is_free turns false.
        waitUntil("the subscription on the server") { !server("subscriptions").get("is_free").asBoolean }
        val sent = server("subscriptions")
        assertEquals(50, sent.get("product_price").asInt)
        assertEquals(PrefManager.getSubOrderId(), sent.get("product_id").asString)
        assertEquals(50, PrefManager.getSubProductPrice())
        // Dates are in milliseconds: 368 days is 31,795,200,000 ms, and the 1.0 tolerance accepts
        // 367 to 369 days.
        val days = (sent.get("end_date").asLong - sent.get("start_date").asLong) / 86_400_000.0
        assertEquals(368.0, days, 1.0) // a year plus the first purchase's extra days
    }

    @Test
    fun unpaidFlowRecordsNothing() {
        home.findViewById<View>(R.id.btn_buy_premium).performClick(); idle()
        // Without approval the stub answers USER_CANCELED; the pause and second idle give late
        // async work time to run before the test asserts that nothing was recorded.
        Thread.sleep(300); idle()
        assertEquals("", PrefManager.getSubOrderId())
        assertEquals(0, PrefManager.getSubProductPrice())
        assertTrue(server("subscriptions").get("is_free").asBoolean)
    }
}
