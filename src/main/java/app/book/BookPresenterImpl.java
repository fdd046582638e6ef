package app.book;

import android.view.View;

import app.network.ApiClient;

import com.selveno.baghstore.Models.BasketInfoModel;
import com.selveno.baghstore.Models.BookMainModel;
import com.selveno.baghstore.Models.SettingModel;
import com.selveno.baghstore.Models.SuccessModel;

import java.io.IOException;
import java.util.List;

import k7.b_2;
import k7.d_2;
import k7.t_2;

/**
 * Holds the view set by attachView; every public method needs it attached first.
 */
public class BookPresenterImpl implements BookPresenter {

    BookView view;

    private void fetchSettings(String apiKey, String bookid) {
        try {
            ApiClient.getApi().getSetting(apiKey, bookid).g(new d_2<SettingModel>() {
                @Override
                public void b(b_2<SettingModel> apiCall, t_2<SettingModel> r) {
                    // getSuccess is read only when both checks pass.
                    if (r.a() != null && r.d()) {
                        view.onSettingsLoaded(r.a().getSuccess());
                    } else {
                        view.showError(" لطفا مجدد تلاش کنید.");
                    }
                    // Progress is hidden after every response, and after every failure below.
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void a(b_2<SettingModel> apiCall, Throwable t) {
                    if (t instanceof IOException) {
                        view.showError("خطا در اتصال به اینترنت!");
                    }
                    view.setProgressVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void fetchBooks(String apiKey) {
        try {
            ApiClient.getApi().getBooks(apiKey).g(new d_2<List<BookMainModel>>() {
                @Override
                public void b(b_2<List<BookMainModel>> apiCall, t_2<List<BookMainModel>> r) {
                    // Unlike fetchSettings, the body is not null-checked before showBooks receives
                    // it.
                    if (r.d()) {
                        view.showBooks(r.a());
                    } else {
                        view.showError(" لطفا مجدد تلاش کنید.");
                    }
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void a(b_2<List<BookMainModel>> apiCall, Throwable t) {
                    if (t instanceof IOException) {
                        view.showError("خطا در اتصال به اینترنت!");
                    }
                    view.setProgressVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void postToBasket(String bookId, String apiKey) {
        try {
            ApiClient.getApi().addBookToBasket(bookId, apiKey).g(new d_2<SuccessModel>() {
                @Override
                public void b(b_2<SuccessModel> apiCall, t_2<SuccessModel> r) {
                    if (r.d()) {
                        view.onBasketAdded(r.a());
                    } else {
                        view.showError(" لطفا مجدد تلاش کنید.");
                    }
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void a(b_2<SuccessModel> apiCall, Throwable t) {
                    if (t instanceof IOException) {
                        view.showError("خطا در اتصال به اینترنت!");
                    }
                    view.setProgressVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void attachView(BookView view) {
        this.view = view;
    }

    @Override
    public void loadSettings(String apiKey, String bookId) {
        // Progress is shown on the caller's thread before the request starts on a new one.
        view.setProgressVisibility(View.VISIBLE);
        new Thread(() -> fetchSettings(apiKey, bookId)).start();
    }

    // only the second argument is sent with the request
    @Override
    public void loadBooks(String apikey, String cartString) {
        view.setProgressVisibility(View.VISIBLE);
        new Thread(() -> fetchBooks(cartString)).start();
    }

    @Override
    public void addToBasket(String bookId, String apiKey) {
        view.setProgressVisibility(View.VISIBLE);
        new Thread(() -> postToBasket(bookId, apiKey)).start();
    }

    @Override
    public void loadBasketInfo(String apiKey, String bookid) {
        // Runs on the calling thread and never changes the progress indicator.
        ApiClient.getApi().getBasketInfo(apiKey, bookid).g(new d_2<List<BasketInfoModel>>() {
            @Override
            public void b(b_2<List<BasketInfoModel>> apiCall, t_2<List<BasketInfoModel>> r) {
                // Any exception while reading the first entry, for example from an empty list,
                // ends in showError(null).
                try {
                    view.showBasketInfo(r.a().get(0));
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    view.showError(null);
                }
            }

            @Override
            public void a(b_2<List<BasketInfoModel>> apiCall, Throwable t) {
                // Every failure, network or not, reports showError(null), so showError must accept
                // null.
                view.showError(null);
            }
        });
    }


}
