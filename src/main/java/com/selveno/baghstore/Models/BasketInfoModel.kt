/*
 * Gson-mapped basket summary: wallet amount, discount price, total price and profit arrive as
 * nullable strings, while validation_discount is a non-null flag.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BasketInfoModel(
    @SerializedName("user_wallet_amount") val userWalletAmount: String?,
    @SerializedName("discount_price") val discountPrice: String?,
    @SerializedName("validation_discount") val validationDiscount: Boolean,
    @SerializedName("price_all") val priceAll: String?,
    @SerializedName("profit") val profit: String?
)
