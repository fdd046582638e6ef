/*
 * Gson-mapped message group header: an Int group id, the same type the details calls take as
 * groupId, plus subject and date.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MessageModel(
    @SerializedName("message_group_id") val message_group_id: Int,
    @SerializedName("message_group_subject") val message_group_subject: String,
    @SerializedName("message_group_date") val message_group_date: String
)
