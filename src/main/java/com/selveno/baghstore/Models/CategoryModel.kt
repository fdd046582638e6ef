/*
 * A category entry decoded by Gson.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson can use the no-argument constructor, and keys missing from
 * the JSON keep these defaults.
 */
@Keep
data class CategoryModel(
    @SerializedName("success") val isSuccess : Boolean? = false,
    @SerializedName("category_id") val category_id : String? = null,
    @SerializedName("category_name") val category_name: String = "",
)
