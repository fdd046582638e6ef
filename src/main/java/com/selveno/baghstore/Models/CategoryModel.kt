package com.selveno.baghstore.Models

import androidx.annotation.Keep
import q5.c_2

/**
 * Defaults apply only when a Kotlin caller omits an argument; isSuccess can still be explicitly
 * null.
 */
@Keep
data class CategoryModel(
    @c_2("success") val isSuccess : Boolean? = false,
    @c_2("category_id") val category_id : String? = null,
    @c_2("category_name") val category_name: String = "",
)
