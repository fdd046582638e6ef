/*
 * Loads wallet info for a user and passes it, or an error, to the attached WalletView, showing
 * progress until the call ends. setView must be called before requestWallet. requestWallet shows
 * progress and then starts the request from a new thread.
 */
package wallet;

import android.view.View;

import app.network.ApiClient;

import com.selveno.baghstore.Models.WalletInfoModel;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletPresenter implements WalletContract {

    WalletView view;
    private void loadWallet(String userId){

        try {
            ApiClient.getApi().getWalletInfo(userId).enqueue(new Callback<WalletInfoModel>() {

                @Override
                public void onFailure(Call<WalletInfoModel> call, Throwable t) {

                    // Only an IOException shows the connection message; any other failure just
                    // hides the progress.
                    if (t instanceof IOException)
                        view.showError("خطا در اتصال به اینترنت!");

                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<WalletInfoModel> call, Response<WalletInfoModel> response) {

                    // Success needs both a 2xx code and a body; anything else gets the retry
                    // message.
                    if (response.body() != null && response.isSuccessful())
                        view.showWallet(response.body());

                    else
                        view.showError(" لطفا مجدد تلاش کنید.");

                    view.setProgressVisibility(View.GONE);
                }
            });
        } catch (Exception e){
            e.getLocalizedMessage();
        }
    }

    @Override
    public void requestWallet(String userId) {

        view.setProgressVisibility(View.VISIBLE);

        new Thread(() -> loadWallet(userId)).start();
    }

    @Override
    public void setView(WalletView view) {
        this.view = view;
    }
}
