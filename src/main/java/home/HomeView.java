package home;

import com.selveno.baghstore.Models.BannerModel;
import com.selveno.baghstore.Models.BookModel;
import com.selveno.baghstore.Models.CategoryModel;
import com.selveno.baghstore.Models.NewsModel;
import com.selveno.baghstore.Models.PhysicalProductsModel;
import com.selveno.baghstore.Models.ProfileModel;
import com.selveno.baghstore.Models.SettingModel;
import com.selveno.baghstore.Models.WriterModel;

import app.base.BaseView;

import java.util.List;

/**
 * HomeView
 * View contract for displaying main dashboard data.
 *
 * Description:
 * Defines UI callbacks required to render all sections
 * of the home screen.
 *
 * Responsibilities:
 * - Display banners
 * - Display categories
 * - Display various book collections
 * - Display profile and settings
 *
 * Architecture:
 * Consumed by {@link HomePresenter}.
 *
 * Design Notes:
 * - Aggregates multiple UI sections into a single interface
 */
public interface HomeView extends BaseView {
    void showNews(List<NewsModel> newsModels);

    /**
     * Receives one model built from the physical-book and stationery lists of the same main-data
     * response.
     */
    void showPhysicalProducts(PhysicalProductsModel productsModel);

    void showWriters(List<WriterModel> writerModels);

    void showFreeBooks(List<BookModel> freeBooksModels);

    void showBanners(List<BannerModel> bannerModels);

    void showNewBooks(List<BookModel> newBookModels);

    void showCategories(List<CategoryModel> categoryModels);

    /**
     * Called from the main data only when the settings report that the user name is not valid, and
     * also from loadProfile.
     */
    void showProfile(ProfileModel profileModel);

    /**
     * Can be called by both the main-data load and the separate settings load, so it may run more
     * than once.
     */
    void showSettings(SettingModel settingModel);

    void showCustomBooks(List<BookModel> customBooksModels);

    void showPopularBooks(List<BookModel> popularBookModels);

    void showMonetaryBooks(List<BookModel> monetaryBooksModels);
}
