/*
 * Loads a user's group messages and notices and reports them to the attached MessageView. Each
 * load starts a thread that only enqueues a Retrofit call, and the results or errors arrive
 * through callbacks. Only the notice load shows and hides the loading indicator; the message load
 * leaves it as it is. attachView must run before either load, because every callback calls view.
 */
package app.messages;

import android.view.View;

import com.selveno.baghstore.Models.MessageModel;
import com.selveno.baghstore.Models.NoticeModel;

import java.io.IOException;
import java.util.List;

import app.network.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagePresenterImpl implements MessagePresenter {
    MessageView view;

    @Override
    public void attachView(MessageView view) {
        this.view = view;
    }

    @Override
    public void loadMessages(String userId) {
        // Unlike loadNotices, this shows no loading indicator, so the fetchMessages callbacks have
        // nothing to hide.
        new Thread(() -> fetchMessages(userId)).start();
    }

    private void fetchMessages(String userId) {
        try {

            ApiClient.getApi().getGroupMessages(userId).enqueue(new Callback<List<MessageModel>>() {
                @Override
                public void onResponse(Call<List<MessageModel>> apiCall, Response<List<MessageModel>> httpResponse) {
                    // A 2xx response with a body goes to showMessages; anything else shows the
                    // retry message.
                    if (httpResponse.body() != null && httpResponse.isSuccessful()) {
                        view.showMessages(httpResponse.body());
                    } else
                        view.showError(" لطفا مجدد تلاش کنید.");
                }

                @Override
                public void onFailure(Call<List<MessageModel>> apiCall, Throwable throwable) {
                    // Only I/O failures produce a message; other failures do nothing.
                    if (throwable instanceof IOException) {
                        view.showError("خطا در اتصال به اینترنت!");
                    }
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void fetchNotices(String userId) {
        try {
            ApiClient.getApi().getNotices(userId).enqueue(new Callback<List<NoticeModel>>() {
                @Override
                public void onResponse(Call<List<NoticeModel>> apiCall, Response<List<NoticeModel>> httpResponse) {
                    if (httpResponse.isSuccessful() && httpResponse.body() != null) {
                        view.showNotices(httpResponse.body());
                    } else
                        view.showError(" لطفا مجدد تلاش کنید.");

                    // This runs after both branches, undoing the VISIBLE that loadNotices set.
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<List<NoticeModel>> apiCall, Throwable throwable) {
                    if (throwable instanceof IOException) {
                        view.showError("خطا در اتصال به اینترنت!");
                    }
                    // The indicator is hidden on every failure, whether or not an error message
                    // was shown.
                    view.setProgressVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void loadNotices(String userId) {
        // This is set before the thread starts; the GONE in both fetchNotices callbacks is its
        // pair.
        view.setProgressVisibility(View.VISIBLE);
        new Thread(() -> fetchNotices(userId)).start();
    }
}
