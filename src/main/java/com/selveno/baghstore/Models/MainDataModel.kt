package com.selveno.baghstore.Models

import androidx.annotation.Keep
import q5.c_2

/**
 * Only setting, profile and success hold single values; the rest are lists. Five lists share
 * BookModel; physicalBook and stationery share PhysicalProduct.
 */
@Keep
data class MainDataModel(
    val banner: List<BannerModel>,
    val category: List<CategoryModel>,
    val custom: List<BookModel>,
    val free: List<BookModel>,
    val monetary: List<BookModel>,
    val new: List<BookModel>,
    val news: List<NewsModel>,
    @c_2("physical_book") val physicalBook: List<PhysicalProduct>,
    val popular: List<BookModel>,
    @c_2("writer") val writer: List<WriterModel>,
    val setting: SettingModel,
    @c_2("profile") val profile: ProfileModel,
    val stationery: List<PhysicalProduct>,
    val success: Boolean
)
