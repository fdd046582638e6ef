package com.selveno.baghstore.Models

import androidx.annotation.Keep
import q5.c_2

/**
 * bookId and imageUrl may be null but, unlike the first two, have no default.
 */
@Keep
data class NewsModel(
    @c_2("news_id") val news_id : String? = null,
    @c_2("news_text") val news_description: String? = null,
    @c_2("book_id") val bookId: String?,
    @c_2("image_url") val imageUrl: String?,
)
