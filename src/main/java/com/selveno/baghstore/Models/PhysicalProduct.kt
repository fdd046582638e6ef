package com.selveno.baghstore.Models

import androidx.annotation.Keep
import q5.c_2

/**
 * price is a String, so it needs parsing before any arithmetic; all four are non-null.
 */
@Keep
data class PhysicalProduct(
    @c_2("image") val image: String,
    @c_2("name") val name: String,
    @c_2("price") val price: String,
    @c_2("url") val url: String,
)
