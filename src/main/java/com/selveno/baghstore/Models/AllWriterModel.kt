/*
 * Same paging shape as the book page, but the items array decodes into writers.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AllWriterModel (
    @SerializedName("items") val writers : List<WriterModel>,
    @SerializedName("last_page") val lastPage : Int,
    @SerializedName("per_page") val perPage : Int,
    val total : Int
)
