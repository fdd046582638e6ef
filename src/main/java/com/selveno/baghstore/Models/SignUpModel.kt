/*
 * Sign-up reply from Gson: a success flag plus a token that may be null.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SignUpModel(
    @SerializedName("success") val success: Boolean,
    @SerializedName("token") val token: String?
)
