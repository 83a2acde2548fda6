/*
 * Lazily builds and caches one GroceryAppService: getInstance makes an OkHttp client with basic
 * logging and a SecurityInterceptor, wraps it in Retrofit with a coroutine call adapter and Gson,
 * then reuses that service.
 */
package com.quatetia.grocery.api

import com.quatetia.grocery.R
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.PrefManager
import com.quatetia.grocery.util.SecurityInterceptor
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {


    /**
     * Read from a string resource through Constants.context, so that context must be set before
     * the first getInstance call; appending "api/" keeps the trailing slash Retrofit needs.
     */
    private val BASE_URL: String get() = Constants.context.getString(R.string.server_url) + "api/"



    private var apiService: GroceryAppService? = null

    /**
     * After the first build the cached service is returned, so a later change to server_url is not
     * seen.
     */
    fun getInstance(): GroceryAppService {
            if (apiService == null) {
                apiService = makeRetrofitService(makeOkHttpClient()).create(GroceryAppService::class.java)
            }
            // Return the instance
            return apiService!!
        }



    private fun makeRetrofitService(okHttpClient: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create())

            .build()
    }

    private fun makeOkHttpClient(): OkHttpClient {

        val interceptor = HttpLoggingInterceptor()
        // Request bodies carry passwords and tokens, so only the request line and status are logged
        interceptor.level = HttpLoggingInterceptor.Level.BASIC
        // Logging is added first, so it sees each request before SecurityInterceptor changes it;
        // cache(null) turns off response caching.
        return OkHttpClient.Builder()
                .addInterceptor(interceptor)

                .addInterceptor(SecurityInterceptor(PrefManager))
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .cache(null)
                .build()
    }





}
