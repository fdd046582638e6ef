package app.messages;

import android.view.View;

import com.selveno.baghstore.Models.MessageModel;
import com.selveno.baghstore.Models.NoticeModel;

import java.io.IOException;
import java.util.List;

import app.network.ApiClient;
import k7.b_2;
import k7.d_2;
import k7.t_2;

/**
 * Each load runs its request on a new thread and reports to the view set by attachView, which must
 * be called first.
 */
public class MessagePresenterImpl implements MessagePresenter {
    MessageView view;

    @Override
    public void attachView(MessageView view) {
        this.view = view;
    }

    @Override
    public void loadMessages(String token) {
        new Thread(() -> fetchMessages(token)).start();
    }

    private void fetchMessages(String token) {
        try {

            ApiClient.getApi().getMessages(token).g(new d_2<List<MessageModel>>() {
                @Override
                public void b(b_2<List<MessageModel>> apiCall, t_2<List<MessageModel>> httpResponse) {
                    if (httpResponse.a() != null && httpResponse.d()) {
                        view.showMessages(httpResponse.a());
                    }
                }

                @Override
                public void a(b_2<List<MessageModel>> apiCall, Throwable throwable) {
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void fetchNotices(String token) {
        try {
            ApiClient.getApi().getNotices(token).g(new d_2<List<NoticeModel>>() {
                @Override
                public void b(b_2<List<NoticeModel>> apiCall, t_2<List<NoticeModel>> httpResponse) {
                    if (httpResponse.d() && httpResponse.a() != null) {
                        view.showNotices(httpResponse.a());
                    } else
                        view.showError(" لطفا مجدد تلاش کنید.");

                    // Sits outside the if/else, so the indicator is hidden on both success and
                    // error.
                    view.setLoadingVisibility(View.GONE);
                }

                @Override
                public void a(b_2<List<NoticeModel>> apiCall, Throwable throwable) {
                    // Only I/O failures get a message; any other throwable just hides the
                    // indicator.
                    if (throwable instanceof IOException) {
                        view.showError("خطا در اتصال به اینترنت!");
                    }
                    view.setLoadingVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void loadNotices(String token) {
        // The indicator is shown on the calling thread before the worker starts, and both
        // callbacks below hide it again.
        view.setLoadingVisibility(View.VISIBLE);
        new Thread(() -> fetchNotices(token)).start();
    }
}
