/*
 * Creates a new message group through ApiClient and shows the view's progress indicator for the
 * life of the request. The view must be attached first, and the action argument is not sent.
 */
package sendmessage;

import android.view.View;

import app.network.ApiClient;

import com.selveno.baghstore.Models.SuccessModel;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendMessagePresenterImpl implements SendMessagePresenter {
    private SendMessageView view;

    @Override
    public void attachView(SendMessageView view) {
        this.view = view;
    }

    @Override
    public void sendNewMessage(String action, String userId, String subject, String text) {
        view.setProgressVisibility(View.VISIBLE);
        ApiClient.getApi().createMessageGroup(userId, subject, text).enqueue(new Callback<SuccessModel>() {
            @Override
            public void onResponse(Call<SuccessModel> call, Response<SuccessModel> response) {
                // Hiding progress first in both callbacks means every outcome clears it, including
                // failures that show no error.
                view.setProgressVisibility(View.GONE);
                // A 2xx reply with a null body or success false goes to showError instead of
                // onMessageSent.
                if (response.isSuccessful() && response.body() != null && response.body().getSuccess())
                    view.onMessageSent("پیام شما ارسال شد");
                else
                    view.showError(" لطفا مجدد تلاش کنید.");
            }

            @Override
            public void onFailure(Call<SuccessModel> call, Throwable t) {
                view.setProgressVisibility(View.GONE);
                if (t instanceof IOException)
                    view.showError("خطا در اتصال به اینترنت!");
            }
        });
    }
}
