/*
 * A physical product decoded by Gson: image, name, link, and a price kept as a string rather than
 * a number.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PhysicalProduct(
    @SerializedName("image") val image: String,
    @SerializedName("name") val name: String,
    @SerializedName("price") val price: String,
    @SerializedName("url") val url: String,
)
