/*
 * Gson-mapped reply nested in CommentModel; userLikeReply is a String rather than a Boolean, and
 * it and countLike are var, so they can change in place.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReplyModel(
    @SerializedName("comment_reply_id") val replyCommentId: String,
    @SerializedName("user_like_reply") var userLikeReply: String,
    @SerializedName("count_like") var countLike: Int,
    @SerializedName("user_name") val username: String,
    @SerializedName("date") val date: String,
    @SerializedName("description") val description: String
)
