/*
 * One news item decoded by Gson: the news_text key fills news_description, and the book id and
 * image may be null.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NewsModel(
    @SerializedName("news_id") val news_id : String? = null,
    @SerializedName("news_text") val news_description: String? = null,
    @SerializedName("book_id") val bookId: String?,
    @SerializedName("image_url") val imageUrl: String?,
)
