package com.quatetia.grocery.util

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the signed-in user's token as "Authorization: Bearer <token>"; requests go out unchanged
 * while no token is stored (before sign-in).
 */
class SecurityInterceptor(private val prefManager: PrefManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Gson can leave token null when the stored JSON holds null, hence isNullOrEmpty.
        val token: String? = prefManager.getUserPref().token
        // An empty token is treated like null, so a bare "Bearer " header is never sent. header()
        // replaces any Authorization header already on the request.
        val request = if (token.isNullOrEmpty()) chain.request() else
            chain.request().newBuilder().header("Authorization", "Bearer $token").build()
        return chain.proceed(request)
    }
}
