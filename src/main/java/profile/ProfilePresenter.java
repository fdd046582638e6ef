package profile;

import android.view.View;

import app.network.ApiClient;

import com.selveno.baghstore.Models.ResponseEditProfileModel;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ProfilePresenter
 * Handles profile update operations.
 *
 * Description:
 * Sends profile update requests to backend
 * and notifies the UI about the result.
 *
 * Responsibilities:
 * - Submit profile update requests
 * - Handle network responses
 * - Manage loading state
 *
 * Architecture:
 * Part of MVP pattern.
 * Communicates with {@link ProfileView}
 * using callback-based networking.
 *
 * Design Notes:
 * - Updates view directly after response
 */
public class ProfilePresenter implements ProfilePresenterContract {
    /**
     * Set by attachView. editProfile and both callbacks use it, so a view must be attached first.
     */
    private ProfileView view;

    @Override
    public void attachView(ProfileView view) {
        this.view = view;
    }

    @Override
    public void editProfile(String action, String userName, String userId, String gender, String birthDate, String email, String nickName) {
        // Progress is shown before the call is queued, and both callbacks hide it again.
        view.setProgressVisibility(View.VISIBLE);
        ApiClient.getApi().editProfile(userId, userName, birthDate, gender, email, nickName)
                .enqueue(new Callback<ResponseEditProfileModel>() {
                    @Override
                    public void onFailure(Call<ResponseEditProfileModel> call, Throwable t) {
                        // Only an IOException produces a message here. Any other failure just
                        // hides the progress indicator.
                        if (t instanceof IOException)
                            view.showError("خطا در اتصال به اینترنت!");
                        view.setProgressVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(Call<ResponseEditProfileModel> call, Response<ResponseEditProfileModel> response) {
                        // A successful status with no body counts as a failure and shows the error
                        // message.
                        if (response.isSuccessful() && response.body() != null) {
                            view.showEditResult(response.body().getResult());
                        } else
                            view.showError("متاسفانه ثبت اطلاعات ناموفق بود");
                        view.setProgressVisibility(View.GONE);
                    }
                });
    }
}
