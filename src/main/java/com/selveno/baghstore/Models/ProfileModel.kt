/*
 * Holds a user's profile as Gson maps it from JSON, with each property bound by @SerializedName to
 * a snake_case key.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every value is kept as text; only walletAmount is nullable, and its default applies just when
 * Kotlin code omits it.
 */
@Keep
data class ProfileModel(
    @SerializedName("user_age")
    val userAge: String,
    @SerializedName("user_email")
    val userEmail: String,
    @SerializedName("user_gender")
    val userGender: String,
    @SerializedName("user_name")
    val username: String,
    @SerializedName("user_nick_name")
    val userNickName: String,
    @SerializedName("wallet_amount")
    val walletAmount: String? = "5000"
)
