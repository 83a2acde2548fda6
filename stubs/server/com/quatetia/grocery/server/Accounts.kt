// Part of GroceryServer (the stand-in for the app's server on this machine): users, tokens and
// subscriptions, kept in memory only. Email users are keyed by email (case-insensitive), social
// users by provider + uid, guests by device token; every login hands out a fresh random token.
package com.quatetia.grocery.server

import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class Accounts {
    class Account(
        val id: Int,
        var name: String,
        val email: String,
        var password: String?,
        val provider: String = "",
        val isGuest: Boolean = false
    ) {
        val isSocial: Boolean get() = provider.isNotEmpty()
    }

    class Subscription(
        val isFree: Boolean, val autoRenew: Boolean, val startDate: Long, val endDate: Long,
        val productId: String, val productPrice: Int, val currencySymbol: String
    ) {
        fun toJson() = JsonObject().apply {
            addProperty("is_free", isFree)
            addProperty("auto_renew", autoRenew)
            addProperty("start_date", startDate)
            addProperty("end_date", endDate)
            addProperty("product_id", productId)
            addProperty("product_price", productPrice)
            addProperty("currency_symbol", currencySymbol)
        }
    }

    private val lock = Any()
    private var nextId = 1
    private val byEmail = HashMap<String, Account>()
    private val bySocial = HashMap<String, Account>()
    private val byDevice = HashMap<String, Account>()
    private val byToken = ConcurrentHashMap<String, Account>()
    private val subscriptions = ConcurrentHashMap<Int, Subscription>()

    fun clear() = synchronized(lock) {
        byEmail.clear(); bySocial.clear(); byDevice.clear(); byToken.clear(); subscriptions.clear()
        nextId = 1
    }

    private fun userJson(account: Account, token: String) = JsonObject().apply {
        addProperty("token", token)
        addProperty("email", account.email)
        addProperty("name", account.name)
        addProperty("is_social", account.isSocial)
        addProperty("is_guest", account.isGuest)
    }

    private fun newToken(account: Account): String {
        val token = UUID.randomUUID().toString()
        byToken[token] = account
        return token
    }

    private val emailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    /** POST sign_up (name, email, password): creates an email user; answers it without a token. */
    fun signUp(req: Request): Reply = synchronized(lock) {
        val name = req.field("name").trim()
        val email = req.field("email").trim()
        val password = req.field("password")
        when {
            name.isEmpty() -> return Reply.refuse(422, "Name can't be blank")
            email.isEmpty() -> return Reply.refuse(422, "Email can't be blank")
            !emailPattern.matches(email) -> return Reply.refuse(422, "Email is invalid")
            password.isEmpty() -> return Reply.refuse(422, "Password can't be blank")
            byEmail.containsKey(email.lowercase()) -> return Reply.refuse(422, "Email has already been taken")
        }
        val account = Account(nextId++, name, email, password)
        byEmail[email.lowercase()] = account
        Reply.ok(userJson(account, ""), "Signed up successfully")
    }

    /** POST login: email + password when provider is empty, else social sign-in by provider + uid. */
    fun login(req: Request): Reply = synchronized(lock) {
        val provider = req.field("provider").trim().lowercase()
        val email = req.field("email").trim()
        if (provider.isEmpty()) {
            if (email.isEmpty()) return Reply.refuse(422, "Email can't be blank")
            val account = byEmail[email.lowercase()] ?: return Reply.refuse(422, "No account found for $email")
            if (account.password != req.field("password")) return Reply.refuse(422, "Invalid email or password")
            return Reply.ok(userJson(account, newToken(account)), "Signed in successfully")
        }
        val uid = req.field("uid").trim()
        if (uid.isEmpty()) return Reply.refuse(422, "uid can't be blank")
        val key = "$provider:$uid"
        val account = bySocial.getOrPut(key) {
            Account(nextId++, req.field("name").trim(), email, null, provider = provider)
        }
        Reply.ok(userJson(account, newToken(account)), "Signed in successfully")
    }

    /** POST guest_login (fcm_token, devise_token): the guest user of that device. */
    fun guestLogin(req: Request): Reply = synchronized(lock) {
        val device = req.field("devise_token").trim()
        if (device.isEmpty()) return Reply.refuse(422, "devise_token can't be blank")
        val account = byDevice.getOrPut(device) { Account(nextId++, "Guest", "Guest", null, isGuest = true) }
        Reply.ok(userJson(account, newToken(account)), "Signed in as guest")
    }

    /** POST forgot_password (email): known email users only. */
    fun forgotPassword(req: Request): Reply = synchronized(lock) {
        val email = req.field("email").trim()
        if (email.isEmpty()) return Reply.refuse(422, "Email can't be blank")
        val account = byEmail[email.lowercase()] ?: return Reply.refuse(422, "No account found for $email")
        Reply.ok(userJson(account, ""), "Password reset instructions have been sent to ${account.email}")
    }

    /** The signed-in account of the request's token, or null. */
    private fun caller(req: Request): Account? = req.token.takeIf { it.isNotEmpty() }?.let { byToken[it] }

    private fun unauthorized(req: Request) =
        Reply.refuse(401, if (req.token.isEmpty()) "You need to sign in before continuing" else "Invalid or expired token")

    /** PATCH change_password (current_password, password, password_confirmation) for the token's user. */
    fun changePassword(req: Request): Reply = synchronized(lock) {
        val account = caller(req) ?: return unauthorized(req)
        val current = req.field("current_password")
        val password = req.field("password")
        when {
            account.isGuest -> return Reply.refuse(422, "Guest accounts have no password")
            account.isSocial -> return Reply.refuse(422, "This account signs in with ${account.provider} and has no password")
            account.password != current -> return Reply.refuse(422, "Current password is invalid")
            password.isEmpty() -> return Reply.refuse(422, "Password can't be blank")
            password != req.field("password_confirmation") -> return Reply.refuse(422, "Password confirmation doesn't match Password")
        }
        account.password = password
        Reply.ok(userJson(account, req.token), "Password changed successfully")
    }

    /** POST subscriptions: stores the token user's subscription and answers it. */
    fun addSubscription(req: Request): Reply {
        val account = synchronized(lock) { caller(req) } ?: return unauthorized(req)
        val start = req.field("start_date").trim().toLongOrNull() ?: return Reply.refuse(422, "start_date must be a number (milliseconds)")
        val end = req.field("end_date").trim().toLongOrNull() ?: return Reply.refuse(422, "end_date must be a number (milliseconds)")
        val price = req.field("product_price").trim().toIntOrNull() ?: return Reply.refuse(422, "product_price must be a whole number")
        val subscription = Subscription(
            isFree = bool(req.field("is_free")), autoRenew = bool(req.field("auto_renew")),
            startDate = start, endDate = end, productId = req.field("product_id"),
            productPrice = price, currencySymbol = req.field("currency_symbol")
        )
        subscriptions[account.id] = subscription
        return Reply.ok(subscription.toJson(), "Subscription saved")
    }

    /** GET subscriptions: the stored one, or a free one starting and ending now. */
    fun getSubscription(req: Request): Reply {
        val account = synchronized(lock) { caller(req) } ?: return unauthorized(req)
        val now = System.currentTimeMillis()
        val subscription = subscriptions[account.id] ?: Subscription(true, false, now, now, "", 0, "$")
        return Reply.ok(subscription.toJson(), "Subscription details")
    }

    private fun bool(value: String) = value.trim().lowercase().let { it == "true" || it == "1" }
}
