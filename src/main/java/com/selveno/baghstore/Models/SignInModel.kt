/*
 * Gson-mapped sign-in reply with a success flag, a url and a message text.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SignInModel(
    @SerializedName("success") val success: Boolean,
    @SerializedName("url") val url: String,
    @SerializedName("message") val message: String
)
