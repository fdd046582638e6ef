/*
 * Sends a message to a group and fetches a group's message details, reporting both to the attached
 * MessageDetailsView. sendMessage enqueues its call directly on the caller's thread.
 * fetchMessageInfoAsync starts a thread that only enqueues the receiveMessages call. Neither path
 * shows a loading indicator, and attachView must run first because the callbacks call view.
 */
package app.messagedetail;

import app.network.ApiClient;

import com.selveno.baghstore.Models.MessageInfoModel;
import com.selveno.baghstore.Models.SuccessModel;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageInfoPresenter implements MessageDetailsPresenter {

    MessageDetailsView view;

    @Override
    public void attachView(MessageDetailsView view) {
        this.view = view;
    }

    @Override
    public void sendMessage(String action, int groupId, String message) {
        ApiClient.getApi().sendNewMessage(groupId, message)
                .enqueue(new Callback<SuccessModel>() {
                    @Override
                    public void onResponse(Call<SuccessModel> apiCall, Response<SuccessModel> httpResponse) {
                        if (httpResponse.body() != null && httpResponse.isSuccessful()
                        ) {
                            // A 2xx body whose success flag is false shows nothing; only a non-2xx
                            // status or an empty body shows the retry message.
                            if (httpResponse.body().getSuccess()) view.showSuccess("پیام ارسال شد ");
                        } else view.showError(" لطفا مجدد تلاش کنید.");
                    }

                    @Override
                    public void onFailure(Call<SuccessModel> apiCall, Throwable throwable) {
                        // Failures other than I/O are not reported to the view.
                        if (throwable instanceof IOException) {
                            view.showError("خطا در اتصال به اینترنت!");
                        }
                    }
                });

    }

    /**
     * Arguments go in as groupId then userId, the same order receiveMessages takes.
     */
    private void fetchMessageInfo(int groupId, String userId) {
        try {

            ApiClient.getApi().receiveMessages(groupId, userId)
                    .enqueue(new Callback<List<MessageInfoModel>>() {
                        @Override
                        public void onResponse(Call<List<MessageInfoModel>> apiCall, Response<List<MessageInfoModel>> httpResponse) {
                            // A 2xx response with a body passes the list straight to
                            // showMessageInfo; otherwise the retry message is shown.
                            if (httpResponse.body() != null && httpResponse.isSuccessful()
                            ) {
                                view.showMessageInfo(httpResponse.body());
                            } else view.showError(" لطفا مجدد تلاش کنید.");
                        }


                        @Override
                        public void onFailure(Call<List<MessageInfoModel>> apiCall, Throwable throwable) {
                            // As in sendMessage, only I/O failures reach the view; any other
                            // throwable ends the request without feedback.
                            if (throwable instanceof IOException) {
                                view.showError("خطا در اتصال به اینترنت!");
                            }
                        }
                    });

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void fetchMessageInfoAsync(String action, int groupId, String userId) {
        // The thread ends once the call is enqueued; the results come back through the callbacks
        // in fetchMessageInfo.
        new Thread(() -> fetchMessageInfo(groupId, userId)).start();
    }


}
