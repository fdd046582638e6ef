/*
 * Gson target for one aggregate response that bundles banners, categories, several book lists,
 * news, products, writers, settings and a profile.
 */
package com.selveno.baghstore.Models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Properties without an annotation, such as new and stationery, map to JSON keys with the same
 * name.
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
    @SerializedName("physical_book") val physicalBook: List<PhysicalProduct>,
    val popular: List<BookModel>,
    @SerializedName("writer") val writer: List<WriterModel>,
    val setting: SettingModel,
    @SerializedName("profile") val profile: ProfileModel,
    val stationery: List<PhysicalProduct>,
    val success: Boolean
)
