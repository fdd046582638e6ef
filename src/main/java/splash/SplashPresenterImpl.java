/*
 * Fetches a SplashModel through ApiClient and forwards it to the attached SplashView; attachView
 * must come first because the callbacks use view directly.
 */
package splash;

import com.selveno.baghstore.Models.SplashModel;

import app.network.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashPresenterImpl implements SplashPresenter {
    private SplashView view;

    @Override
    public void attachView(SplashView view) {
        this.view = view;
    }

    /**
     * The action name is not sent; the server reads the user, device id, app version and device.
     */
    @Override
    public void requestSplashData(String action, String phone, String androidId, String appVersion, String device) {
        ApiClient.getApi().getSplashData(phone, androidId, appVersion, device).enqueue(new Callback<SplashModel>() {
            @Override
            public void onResponse(Call<SplashModel> call, Response<SplashModel> response) {
                // Only transport success and a body are checked; the model's own success and
                // update flags are left for the view to act on.
                if (response.body() != null && response.isSuccessful())
                    view.onSplashLoaded(response.body());
                else
                    view.showMessage(" لطفا مجدد تلاش کنید.");
            }

            @Override
            public void onFailure(Call<SplashModel> call, Throwable t) {
                // Unlike the other presenters, this shows the message for every failure, not just
                // IOException.
                view.showMessage("خطا در اتصال به اینترنت!");
            }
        });
    }
}
