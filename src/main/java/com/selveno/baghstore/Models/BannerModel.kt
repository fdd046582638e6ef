/*
 * One banner entry decoded by Gson: an image to show and a link to open, plus an optional success
 * string.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BannerModel(
    @SerializedName("banner_id") val bannerId: String,
    @SerializedName("banner_image_url") val bannerImageUrl: String,
    @SerializedName("banner_url") val bannerUrl: String,
    @SerializedName("success") val success : String?,
)
