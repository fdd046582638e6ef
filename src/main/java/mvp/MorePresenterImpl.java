/*
 * Sends logout, dark-mode and profile requests through ApiClient and turns each asynchronous reply
 * into a call on the attached MoreView. attachView must run before any request, since the
 * callbacks use view without a null check. Callbacks arrive on the main looper through ApiClient's
 * executor, so the view is touched on the UI thread. The action arguments are never sent, and only
 * IOException failures are shown; other failures, such as unparsable bodies, end silently.
 */
package mvp;

import app.network.ApiClient;

import com.selveno.baghstore.Models.ProfileModel;
import com.selveno.baghstore.Models.SuccessModel;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MorePresenterImpl implements MorePresenter {
    private MoreView view;

    @Override
    public void attachView(MoreView view) {
        this.view = view;
    }

    @Override
    public void exitUser(String action, String phone) {
        ApiClient.getApi().exitUser(phone).enqueue(new Callback<SuccessModel>() {
            @Override
            public void onResponse(Call<SuccessModel> call, Response<SuccessModel> response) {
                // isSuccessful and the null check come first so getSuccess is never called on a
                // missing body; a body with success false falls to the else message.
                if (response.isSuccessful() && response.body() != null && response.body().getSuccess())
                    view.logout();
                else
                    view.showMessage(" لطفا مجدد تلاش کنید.");
            }

            @Override
            public void onFailure(Call<SuccessModel> call, Throwable t) {
                if (t instanceof IOException)
                    view.showMessage("خطا در اتصال به اینترنت!");
            }
        });
    }

    @Override
    public void updateDarkMode(String action, String phone, boolean isDarkMode) {
        ApiClient.getApi().setDarkMode(phone, isDarkMode).enqueue(new Callback<SuccessModel>() {
            @Override
            public void onResponse(Call<SuccessModel> call, Response<SuccessModel> response) {
                // Only a failed or empty response is reported; a body with success false shows
                // nothing, and neither does a successful save.
                if (!response.isSuccessful() || response.body() == null)
                    view.showMessage(" لطفا مجدد تلاش کنید.");
            }

            @Override
            public void onFailure(Call<SuccessModel> call, Throwable t) {
                if (t instanceof IOException)
                    view.showMessage("خطا در اتصال به اینترنت!");
            }
        });
    }

    @Override
    public void loadProfile(String phone) {
        ApiClient.getApi().getProfile(phone).enqueue(new Callback<ProfileModel>() {
            @Override
            public void onResponse(Call<ProfileModel> call, Response<ProfileModel> response) {
                // A non-2xx or empty reply shows nothing here.
                if (response.isSuccessful() && response.body() != null)
                    view.showProfile(response.body());
            }

            @Override
            public void onFailure(Call<ProfileModel> call, Throwable t) {
                if (t instanceof IOException)
                    view.showMessage("خطا در اتصال به اینترنت!");
            }
        });
    }
}
