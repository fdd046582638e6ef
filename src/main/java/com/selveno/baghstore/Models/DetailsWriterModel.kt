/*
 * Gson-mapped writer details delivered to WriterView.onWriterLoaded: id, name, biography, image,
 * like count as an Int and the user_like flag.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DetailsWriterModel(
    @SerializedName("writer_id") val writerId: String,
    @SerializedName("writer_name") val writerName: String,
    @SerializedName("writer_biography") val writerBiography: String,
    @SerializedName("writer_image") val writerImage: String,
    @SerializedName("count_writer_like") val writerLikeCount: Int,
    @SerializedName("user_like") val userWriterLike: Boolean
)
