/*
 * Gson-mapped library entry for one book: its file, version, saved page, the user and book
 * passwords, name, writer and image, plus the condition and user_book_type strings. Every value,
 * the page number included, is a non-null string.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LibraryModel(
    @SerializedName("book_id") val book_id: String,
    @SerializedName("condition") val condition: String,
    @SerializedName("user_password") val userPassword: String,
    @SerializedName("book_password") val book_password: String,
    @SerializedName("book_file") val bookFile: String,
    @SerializedName("book_version") val book_version: String,
    @SerializedName("user_book_page") val user_book_page: String,
    @SerializedName("book_name") val book_name: String,
    @SerializedName("writer_name") val writerName: String,
    @SerializedName("book_img") val book_img: String,
    @SerializedName("user_book_type") val user_book_type: String
)
