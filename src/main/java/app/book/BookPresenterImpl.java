/*
 * Runs the basket screen's server calls through ApiClient and reports each result to the attached
 * BookView. Three public methods (removeFromBasket, loadBooks and payWithWallet) first show the
 * progress indicator, then start a new thread that enqueues a Retrofit call. That call's
 * onResponse or onFailure hides the indicator again. loadBasketInfo enqueues directly and never
 * touches progress. attachView must run first, because every public method and callback uses the
 * shared view field.
 */
package app.book;

import android.view.View;

import app.network.ApiClient;

import com.selveno.baghstore.Models.BasketInfoModel;
import com.selveno.baghstore.Models.BookMainModel;
import com.selveno.baghstore.Models.SettingModel;
import com.selveno.baghstore.Models.SuccessModel;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookPresenterImpl implements BookPresenter {

    /**
     * Set by attachView and read from every callback; it is null until then, so an earlier call
     * throws NullPointerException.
     */
    BookView view;

    private void sendRemoveFromBasket(String userId, String bookId) {
        // The catch covers only errors raised while building or enqueuing the call; callbacks run
        // after enqueue returns and are not caught here.
        try {
            ApiClient.getApi().deleteFromBasket(userId, bookId).enqueue(new Callback<SettingModel>() {
                @Override
                public void onResponse(Call<SettingModel> apiCall, Response<SettingModel> r) {
                    // The null check runs first so getSuccess never sees a null body; e.g. a 500
                    // response has no parsed body and gets the retry error, while a 200 with
                    // success false yields onRemovedFromBasket(false).
                    if (r.body() != null && r.isSuccessful()) {
                        view.onRemovedFromBasket(r.body().getSuccess());
                    } else {
                        view.showError(" لطفا مجدد تلاش کنید.");
                    }
                    // Runs after either branch, so the indicator shown in removeFromBasket is
                    // hidden in both cases.
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<SettingModel> apiCall, Throwable t) {
                    // Only an IOException shows the connection error; any other throwable just
                    // hides the indicator with no message.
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

    private void fetchBooks(String userId) {
        try {
            ApiClient.getApi().getBasket(userId).enqueue(new Callback<List<BookMainModel>>() {
                @Override
                public void onResponse(Call<List<BookMainModel>> apiCall, Response<List<BookMainModel>> r) {
                    // Unlike sendRemoveFromBasket, the body is not null-checked before showBooks
                    // receives it.
                    if (r.isSuccessful()) {
                        view.showBooks(r.body());
                    } else {
                        view.showError(" لطفا مجدد تلاش کنید.");
                    }
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<List<BookMainModel>> apiCall, Throwable t) {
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

    private void sendWalletPayment(String userId, String discountCode) {
        try {
            ApiClient.getApi().payWithWallet(userId, discountCode).enqueue(new Callback<SuccessModel>() {
                @Override
                public void onResponse(Call<SuccessModel> apiCall, Response<SuccessModel> r) {
                    if (r.isSuccessful()) {
                        // The body is passed without a null check, so onWalletPaymentResult may
                        // receive null.
                        view.onWalletPaymentResult(r.body());
                    } else {
                        view.showError(" لطفا مجدد تلاش کنید.");
                    }
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<SuccessModel> apiCall, Throwable t) {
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
    public void removeFromBasket(String userId, String bookId) {
        // Shown before the thread starts, so it is already visible when a fast callback hides it.
        view.setProgressVisibility(View.VISIBLE);
        // The thread only enqueues the call and ends; the result arrives later through the
        // callback.
        new Thread(() -> sendRemoveFromBasket(userId, bookId)).start();
    }

    // only the second argument is sent with the request
    @Override
    public void loadBooks(String action, String userId) {
        view.setProgressVisibility(View.VISIBLE);
        new Thread(() -> fetchBooks(userId)).start();
    }

    @Override
    public void payWithWallet(String userId, String discountCode) {
        view.setProgressVisibility(View.VISIBLE);
        new Thread(() -> sendWalletPayment(userId, discountCode)).start();
    }

    @Override
    public void loadBasketInfo(String userId, String discountCode) {
        // This is enqueued on the caller's thread and shows no progress indicator, unlike the
        // other three operations.
        ApiClient.getApi().getBasketInfo(userId, discountCode).enqueue(new Callback<List<BasketInfoModel>>() {
            @Override
            public void onResponse(Call<List<BasketInfoModel>> apiCall, Response<List<BasketInfoModel>> r) {
                try {
                    // Only the first list element is shown; a null body throws
                    // NullPointerException and an empty list throws IndexOutOfBoundsException, and
                    // both end in showError(null).
                    view.showBasketInfo(r.body().get(0));
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    view.showError(null);
                }
            }

            @Override
            public void onFailure(Call<List<BasketInfoModel>> apiCall, Throwable t) {
                // Any failure, not only an IOException, reports a null error text.
                view.showError(null);
            }
        });
    }


}
