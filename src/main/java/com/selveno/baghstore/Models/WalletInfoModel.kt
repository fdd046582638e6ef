/*
 * Wallet reply from Gson: a nullable balance string and the list of Charge options.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class WalletInfoModel(
    @SerializedName("user_wallet_amount") val userWalletAmount: String?,
    @SerializedName("charge_list") val chargeList: List<Charge>
)
