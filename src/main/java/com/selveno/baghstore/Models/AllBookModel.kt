package com.selveno.baghstore.Models

import androidx.annotation.Keep
import q5.c_2

@Keep
data class AllBookModel (
    @c_2("items") val books : List<BookMainModel>,
    @c_2("last_page") val lastPage : Int,
    @c_2("per_page") val perPage : Int,
    val total : Int
)
