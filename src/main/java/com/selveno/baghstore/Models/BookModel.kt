/*
 * Gson-mapped short book entry with id, name, writer and image; BookAdapter binds it and reports
 * clicks by its book_id.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BookModel(
    @SerializedName("book_id") val bookId: String,
    @SerializedName("book_name") val bookName: String,
    @SerializedName("writer_name") val writerName: String,
    @SerializedName("book_img") val bookImg: String
)
