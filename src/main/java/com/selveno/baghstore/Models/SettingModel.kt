/*
 * Gson-mapped settings reply: success and dark mode flags, notice and message counts, a custom
 * category name and a username check; message here is an Int, unlike the text in SignInModel.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SettingModel(
    @SerializedName("success") val success: Boolean,
    @SerializedName("user_dark_mode") val isUser_dark_mode: Boolean,
    @SerializedName("count_notice") val countNotice: Int,
    @SerializedName("count_message") val countMessage: Int,
    @SerializedName("custom_category_name") val customCategoryName: String,
    @SerializedName("message") val message: Int,
    @SerializedName("valid_user_name") val validUserName: Boolean
)
