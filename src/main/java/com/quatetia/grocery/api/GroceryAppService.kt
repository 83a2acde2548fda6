/*
 * Declares the backend endpoints as Retrofit calls: form-encoded POST and PATCH bodies for account
 * and subscription actions, GET queries for dashboard data, subscriptions and recipes, and one
 * barcode lookup at a separate URL. Each method returns a Deferred Response, so callers await it
 * inside a coroutine. Non-2xx statuses arrive as a Response rather than an exception, so callers
 * check the status and body themselves.
 */
package com.quatetia.grocery.api

import com.quatetia.grocery.R
import com.quatetia.grocery.api.responsemodels.BarcodeResult
import com.quatetia.grocery.data.ItemDataResponse
import com.quatetia.grocery.data.RecipeDetailResponse
import com.quatetia.grocery.data.RecipeResponse
import com.quatetia.grocery.data.UserResponse
import com.quatetia.grocery.data.UserSubscriptionResponse
import com.quatetia.grocery.util.Constants
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface GroceryAppService {

    @FormUrlEncoded
    @POST("v1/users/sign_up")
    fun userSignUpAsync(@Field("name") name: String,
                        @Field("email") email: String,
                        @Field("password") password: String): Deferred<Response<UserResponse>>

    /**
     * One endpoint serves both password and provider sign-in; the fields a caller leaves out
     * default to empty strings and are still sent as empty form values.
     */
    @FormUrlEncoded
    @POST("v1/users/login")
    fun userSignInAsync(@Field("email") email: String,
                        @Field("password") password: String = "",
                        @Field("uid") uid: String = "",
                        @Field("provider") provider: String = "",
                        @Field("name") name: String = "",
                        @Field("token") token: String = "",
                        @Field("fcm_token") fcm_token: String = "",
                        @Field("os_type") os_type: String = ""): Deferred<Response<UserResponse>>

    @FormUrlEncoded
    @POST("v1/subscriptions")
    fun addSubscriptionDetailAsync(@Field("is_free") isFree: Boolean,
                                   @Field("auto_renew") autoRenew: Boolean,
                                   @Field("start_date") startDate: Long,
                                   @Field("end_date") endDate: Long,
                                   @Field("product_id") productId: String,
                                   @Field("product_price") productPrice: Int,
                                   @Field("currency_symbol") currencySymbol: String): Deferred<Response<UserSubscriptionResponse>>

    /**
     * devise_token has no default and comes after the defaulted fcm_token, so a caller that leaves
     * out fcm_token must pass devise_token by name.
     */
    @FormUrlEncoded
    @POST("v1/users/guest_login")
    fun guestSignInAsync(@Field("fcm_token") fcm_token: String = "",
                         @Field("devise_token") devise_token: String): Deferred<Response<UserResponse>>

    @FormUrlEncoded
    @POST("v1/users/forgot_password")
    fun forgotPasswordAsync(@Field("email") email: String): Deferred<Response<UserResponse>>

    @FormUrlEncoded
	@PATCH ("v1/users/change_password")
    fun changePasswordAsync(@Field("current_password") currentPass: String,
                            @Field("password") password: String,
                            @Field("password_confirmation") confirmPassword: String): Deferred<Response<UserResponse>>

    @GET("v1/dashboard/get_all_data")
    fun getItemDataAsync(): Deferred<Response<ItemDataResponse>>

    @GET("v1/subscriptions")
    fun getSubscriptionAsync(): Deferred<Response<UserSubscriptionResponse>>


    @GET
    fun getBarcodeDataAsync(@Url url: String = Constants.context.getString(R.string.barcode_url),
                            @Query("barcode") barcode: Long): Deferred<Response<BarcodeResult>>

    /**
     * page defaults to 1, so a caller fetching later pages must pass it; perPage sets how many
     * recipes come back per page.
     */
    @GET("v1/recipes/get_all_recipes ")
    fun getAllRecipesAsync(@Query("order_by") orderBy: String, @Query("search") search: String, @Query("per_page") perPage: Int, @Query("page") page : Int = 1): Deferred<Response<RecipeResponse>>

    /**
     * The id replaces {id} in the path.
     */
    @GET("v1/recipes/get_recipe/{id}")
    fun getRecipeByIdAsync(@Path("id") id: Int): Deferred<Response<RecipeDetailResponse>>

}
