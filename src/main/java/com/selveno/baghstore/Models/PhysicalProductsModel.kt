/*
 * With no @SerializedName here, Gson expects the JSON keys physicalBooks and stationers.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep

@Keep
data class PhysicalProductsModel(
    val physicalBooks: List<PhysicalProduct>?,
    val stationers: List<PhysicalProduct>
)
