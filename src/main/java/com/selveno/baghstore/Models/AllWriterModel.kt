package com.selveno.baghstore.Models

import androidx.annotation.Keep
import q5.c_2

/**
 * Same paging fields as AllBookModel, except the items list holds WriterModel entries.
 */
@Keep
data class AllWriterModel (
    @c_2("items") val writers : List<WriterModel>,
    @c_2("last_page") val lastPage : Int,
    @c_2("per_page") val perPage : Int,
    val total : Int
)
