package com.selveno.baghstore.Models

import androidx.annotation.Keep
import q5.c_2

/**
 * Only success may be null; the other three are required non-null Strings.
 */
@Keep
data class BannerModel(
    @c_2("banner_id") val bannerId: String,
    @c_2("banner_image_url") val bannerImageUrl: String,
    @c_2("banner_url") val bannerUrl: String,
    @c_2("success") val success : String?,
)
