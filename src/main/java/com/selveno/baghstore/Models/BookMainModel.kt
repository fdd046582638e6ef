/*
 * Gson-mapped book row carrying id, name, writer, price, discount, discount percent and cover
 * image, all as non-null strings under their JSON keys.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BookMainModel(
    @SerializedName("book_id") val bookId: String,
    @SerializedName("book_name") val bookName: String,
    @SerializedName("writer_name") val writerName: String,
    @SerializedName("book_price") val bookPrice: String,
    @SerializedName("discount") val discount: String,
    @SerializedName("discount_percent") val discountPercent: String,
    @SerializedName("book_img") val bookImg: String
)
