/*
 * Gson-mapped comment with its rating, date, author, text and nested ReplyModel list. countLike
 * and userLikeComment are var, so they can be changed in place without copying; countReply stays a
 * string while countLike is an Int.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CommentModel(
    @SerializedName("count_like") var countLike: Int,
    @SerializedName("comment_rate") val comment_rate: Float,
    @SerializedName("comment_date") val comment_date: String,
    @SerializedName("count_reply") val countReply: String,
    @SerializedName("comment_id") val comment_id: String,
    @SerializedName("user_like_comment") var userLikeComment: Boolean,
    @SerializedName("user_name") val username: String,
    @SerializedName("comment_description") val comment_description: String,
    @SerializedName("reply") val reply: List<ReplyModel>
)
