/*
 * The reply of exitUser, setDarkMode, updatePageNumber and createMessageGroup: one success flag.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SuccessModel(
    @SerializedName("success") val success: Boolean
)
