package app.messagedetail;

import app.network.ApiClient;

import com.selveno.baghstore.Models.MessageInfoModel;
import com.selveno.baghstore.Models.SuccessModel;

import java.io.IOException;
import java.util.List;

import k7.b_2;
import k7.d_2;
import k7.t_2;

/**
 * Reports to the view set by attachView. sendMessage runs on the caller's thread, while message
 * info is fetched on a new one.
 */
public class MessageInfoPresenter implements MessageDetailsPresenter {

    MessageDetailsView view;

    @Override
    public void attachView(MessageDetailsView view) {
        this.view = view;
    }

    @Override
    public void sendMessage(String token, int messageId, String message) {
        ApiClient.getApi().postMessage(messageId, message)
                .g(new d_2<SuccessModel>() {
                    @Override
                    public void b(b_2<SuccessModel> apiCall, t_2<SuccessModel> httpResponse) {
                        if (httpResponse.a() != null && httpResponse.d()
                        ) {
                            // When the checks pass but getSuccess is false, the view gets neither
                            // message.
                            if (httpResponse.a().getSuccess()) view.showSuccess("پیام ارسال شد ");
                        } else view.showError(" لطفا مجدد تلاش کنید.");
                    }

                    @Override
                    public void a(b_2<SuccessModel> apiCall, Throwable throwable) {
                        // Failures that are not I/O failures are not reported to the view.
                        if (throwable instanceof IOException) {
                            view.showError("خطا در اتصال به اینترنت!");
                        }
                    }
                });

    }

    /**
     * Arguments go in as messageId then token, the same order getMessageInfo takes.
     */
    private void fetchMessageInfo(int messageId, String token) {
        try {

            ApiClient.getApi().getMessageInfo(messageId, token)
                    .g(new d_2<List<MessageInfoModel>>() {
                        @Override
                        public void b(b_2<List<MessageInfoModel>> apiCall, t_2<List<MessageInfoModel>> httpResponse) {
                            if (httpResponse.a() != null && httpResponse.d()
                            ) {
                                view.showMessageInfo(httpResponse.a());
                            } else view.showError(" لطفا مجدد تلاش کنید.");
                        }


                        @Override
                        public void a(b_2<List<MessageInfoModel>> apiCall, Throwable throwable) {
                            // Only an IOException reaches the view; this class has no loading
                            // state to reset.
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
    public void fetchMessageInfoAsync(String token, int messageId, String data) {
        new Thread(() -> fetchMessageInfo(messageId, data)).start();
    }


}
