/*
 * One message in a group as Gson maps it; MessageDetailsAdapter shows its sender, description and
 * date.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MessageInfoModel(
    @SerializedName("message_description") val message_description: String,
    @SerializedName("message_sender") val message_sender: String,
    @SerializedName("message_date") val message_date: String
)
