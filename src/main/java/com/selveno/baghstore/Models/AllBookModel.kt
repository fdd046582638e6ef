/*
 * One Gson-decoded page of books, with paging counters read alongside the items array.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AllBookModel (
    @SerializedName("items") val books : List<BookMainModel>,
    @SerializedName("last_page") val lastPage : Int,
    @SerializedName("per_page") val perPage : Int,
    val total : Int
)
