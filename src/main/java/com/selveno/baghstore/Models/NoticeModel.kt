/*
 * Gson-mapped notice with title, text and date, delivered in lists to MessageView.showNotices.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NoticeModel(
    @SerializedName("notice_title") val notice_title: String,
    @SerializedName("notice_text") val notice_text: String,
    @SerializedName("notice_date") val notice_date: String
)
