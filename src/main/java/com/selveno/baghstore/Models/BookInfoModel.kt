/*
 * Gson-mapped details of a single book; each @SerializedName fixes the JSON key, so the Kotlin
 * names, a mix of snake_case and camelCase, can change without touching the wire format.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BookInfoModel(
    @SerializedName("condition_book_type") val condition_book_type: String,
    @SerializedName("update") val update: Boolean,
    @SerializedName("book_name") val book_name: String,
    @SerializedName("book_version") val bookVersion: String,
    @SerializedName("book_price") val book_price: String,
    @SerializedName("discount") val discount: String?,
    @SerializedName("discount_percent") val discountPercent: String,
    @SerializedName("book_img") val book_img: String,
    @SerializedName("book_image_background") val bookImageBackground: String,
    @SerializedName("book_description") val bookDescription: String,
    @SerializedName("book_summery") val book_summery: String,
    @SerializedName("book_rate_info") val bookRateInfo: Float,
    @SerializedName("book_rate_info_count") val book_rate_info_count: String,
    @SerializedName("user_book_rate") val userBookRate: Boolean,
    @SerializedName("valid_username") val validUsername: Boolean,
    @SerializedName("category_name") val categoryName: String
)
