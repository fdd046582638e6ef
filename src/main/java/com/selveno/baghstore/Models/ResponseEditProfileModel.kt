/*
 * Gson-mapped reply to a profile edit: a single result string.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ResponseEditProfileModel(
    @SerializedName("result") val result: String
)
