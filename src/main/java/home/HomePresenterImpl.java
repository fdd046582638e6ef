/*
 * Loads the home-screen data, a user profile and the user's settings, each by starting a new
 * thread that queues a Retrofit call through ApiClient. The answers come back in callbacks that
 * spread the data over the many HomeView sections. attachView must run before a load, since
 * loadMainData and loadProfile show progress on the view straight away, and every response
 * callback returns early once the view is null. The main-data and profile loads hide progress in
 * every callback path that still has a view; the settings load shows none and passes on only
 * responses.
 */
package home;

import android.view.View;

import app.network.ApiClient;

import com.selveno.baghstore.Models.MainDataModel;
import com.selveno.baghstore.Models.PhysicalProductsModel;
import com.selveno.baghstore.Models.ProfileModel;
import com.selveno.baghstore.Models.SettingModel;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * HomePresenterImpl
 * Implementation of HomePresenter.
 *
 * Description:
 * Loads dashboard data, user profile,
 * and application settings asynchronously.
 *
 * Responsibilities:
 * - Fetch and distribute main screen data to UI
 * - Handle profile and settings loading
 * - Manage loading state
 *
 * Architecture:
 * Implements {@link HomePresenter}.
 * Communicates with {@link HomeView}.
 *
 * Design Notes:
 * - Uses background threads for API calls
 * - Distributes multiple data sets to multiple UI sections
 */
public class HomePresenterImpl implements HomePresenter {
    /**
     * Set by attachView. All load methods and their callbacks use it, so it must be attached
     * before any load. attachView(null) detaches it, and answers that arrive after that are
     * dropped.
     */
    private HomeView view;

    public HomePresenterImpl() {
    }

    @Override
    public void loadMainData() {
        view.setProgressVisibility(View.VISIBLE);
        // The new thread only queues the call; Retrofit runs the request asynchronously, so the
        // thread ends right after enqueue returns.
        new Thread(this::fetchMainData).start();
    }

    @Override
    public void attachView(HomeView view) {
        this.view = view;
    }

    private void fetchMainData() {
        try {
            ApiClient.getApi().getMainData()
                    .enqueue(new Callback<MainDataModel>() {
                        @Override
                        public void onFailure(Call<MainDataModel> call, Throwable t) {
                            // With no view attached the callback returns before anything else, so
                            // progress is not hidden either.
                            if (view == null) return;
                            // Only an IOException, a network-level failure, shows the connection
                            // message; any other failure just hides the progress.
                            if (t instanceof IOException)
                                view.showError("خطا در اتصال به اینترنت!");
                            view.setProgressVisibility(View.GONE);
                        }

                        @Override
                        public void onResponse(Call<MainDataModel> call, Response<MainDataModel> response) {
                            if (view == null) return;
                            // Needs a 2xx status, a body and the body's own success flag; if any
                            // of the three fails, the retry message is shown instead of data.
                            if (response.isSuccessful() && response.body() != null && response.body().getSuccess()) {
                                view.showPopularBooks(response.body().getPopular());
                                view.showFreeBooks(response.body().getFree());
                                view.showMonetaryBooks(response.body().getMonetary());
                                view.showNewBooks(response.body().getNew());
                                view.showCustomBooks(response.body().getCustom());
                                view.showBanners(response.body().getBanner());
                                // The profile carried in the main data is shown only when the
                                // settings' valid-user-name flag is false; when it is true no
                                // profile is shown from this response.
                                if (!response.body().getSetting().getValidUserName()) {
                                    view.showProfile(response.body().getProfile());
                                }
                                view.showCategories(response.body().getCategory());
                                view.showWriters(response.body().getWriter());
                                view.showNews(response.body().getNews());
                                view.showSettings(response.body().getSetting());
                                // Physical books and stationery are combined into one
                                // PhysicalProductsModel so the view gets them in a single call.
                                view.showPhysicalProducts(new PhysicalProductsModel(response.body().getPhysicalBook(), response.body().getStationery()));
                            } else
                                view.showError(" لطفا مجدد تلاش کنید.");
                            // Hides the indicator after both branches, so an error response does
                            // not leave it showing.
                            view.setProgressVisibility(View.GONE);
                        }
                    });
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }

    @Override
    public void loadProfile(String phoneNumber) {
        view.setProgressVisibility(View.VISIBLE);
        // The phone number is captured by the lambda and used on the new thread.
        new Thread(() -> fetchProfile(phoneNumber)).start();
    }

    /**
     * Unlike fetchMainData, success here needs only a 2xx status and a body, with no success flag
     * to check.
     */
    private void fetchProfile(String phoneNumber) {
        try {
            ApiClient.getApi().getProfile(phoneNumber)
                    .enqueue(new Callback<ProfileModel>() {
                        @Override
                        public void onFailure(Call<ProfileModel> call, Throwable t) {
                            if (view == null) return;
                            // A network failure shows the retry message here, not the connection
                            // message that the main-data load uses.
                            if (t instanceof IOException)
                                view.showError(" لطفا مجدد تلاش کنید.");
                            view.setProgressVisibility(View.GONE);
                        }

                        @Override
                        public void onResponse(Call<ProfileModel> call, Response<ProfileModel> response) {
                            if (view == null) return;
                            if (response.isSuccessful() && response.body() != null) {
                                view.showProfile(response.body());
                            } else
                                view.showError(" لطفا مجدد تلاش کنید.");
                            view.setProgressVisibility(View.GONE);
                        }
                    });
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }

    @Override
    public void loadSettings(String userId) {
        // Shows no progress indicator; the only output is a later showSettings call.
        new Thread(() -> fetchSettings(userId)).start();
    }

    private void fetchSettings(String userId) {
        ApiClient.getApi().getUserSettings(userId).enqueue(new Callback<SettingModel>() {
            // Failures are not reported to the view, so a failed settings load leaves the screen
            // unchanged.
            @Override
            public void onFailure(Call<SettingModel> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<SettingModel> call, Response<SettingModel> response) {
                if (view == null) return;
                // The body is passed without a status check; Retrofit returns a null body for a
                // non-2xx response, so showSettings can receive null.
                view.showSettings(response.body());
            }
        });
    }
}
