/*
 * Gson-mapped charge option from WalletInfoModel's charge_list: an id, an amount and a gift
 * amount, all strings.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Charge(
    @SerializedName("id") val id: String,
    @SerializedName("charge_amount") val chargeAmount: String,
    @SerializedName("charge_amount_gift") val chargeAmountGift: String
)
