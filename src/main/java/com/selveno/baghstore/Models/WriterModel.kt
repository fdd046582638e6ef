/*
 * Holds a writer's details as Gson maps them from JSON keys named in @SerializedName, with image
 * and biography kept as plain strings.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Only userLike and countWriterLike are var, so the like state and like count can be changed on an
 * existing instance while the rest stay fixed.
 */
@Keep
data class WriterModel(
    @SerializedName("user_like")
    var userLike: String,
    @SerializedName("writer_biography")
    val writerBiography: String,
    @SerializedName("writer_id")
    val writerId: String,
    @SerializedName("writer_image")
    val writerImage: String,
    @SerializedName("count_writer_like")
    var countWriterLike: Int,
    @SerializedName("writer_name")
    val writerName: String,
    @SerializedName("writer_nike_name")
    val writerNikeName: String
)
