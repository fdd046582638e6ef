/*
 * Gson-mapped splash reply; SplashUpdateListener opens its url when non-empty, and success is
 * exposed as isSuccess.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SplashModel(
    @SerializedName("update_app") val updateApp: Boolean,
    @SerializedName("url") val url: String,
    @SerializedName("message") val message: String,
    @SerializedName("success") val isSuccess: Boolean
)
