/*
 * Gson-mapped data for opening a book file: file, saved page, book and user passwords and version,
 * all strings under their JSON keys.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PdfInfoModel(
    @SerializedName("book_file") val book_file: String,
    @SerializedName("user_book_page") val user_book_page: String,
    @SerializedName("book_password") val book_password: String,
    @SerializedName("book_version") val book_version: String,
    @SerializedName("user_password") val user_password: String
)
