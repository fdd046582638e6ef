/*
 * Drives the library screen: each operation sends a Retrofit request through ApiClient and reports
 * the result to the attached LibraryView2. Loading libraries, deactivating a book and downloading
 * a book each show a loading indicator, then start a new thread that enqueues the call. Both the
 * response callback and the failure callback hide that indicator again. Saving a book version only
 * logs its result and never touches the view. attachView must run before the other operations,
 * because they call methods on view.
 */
package app.library;

import android.util.Log;
import android.view.View;

import app.network.ApiClient;

import com.selveno.baghstore.Models.LibraryModel;
import com.selveno.baghstore.Models.SuccessModel;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.ResponseBody;

public class LibraryPresenterImpl implements LibraryView {
    LibraryView2 view;


    @Override
    public void attachView(LibraryView2 view) {
        this.view = view;
    }

    @Override
    public void saveBookVersion(String userId, String bookId, String version) {
        // This runs on the caller's thread with no loading indicator, and the view is never told
        // the outcome.
        ApiClient
                .getApi()
                .updateBookVersion(userId, bookId, version)
                .enqueue(new Callback<SuccessModel>() {
                    @Override
                    public void onResponse(Call<SuccessModel> apiCall, Response<SuccessModel> httpResponse) {
                        // Success is logged only for a 2xx response that has a body; any other
                        // response is dropped without a log line.
                        if (httpResponse.body() != null && httpResponse.isSuccessful()) {
                            Log.i("TAG", "response : " + httpResponse.body().getSuccess());
                        }
                    }

                    @Override
                    public void onFailure(Call<SuccessModel> apiCall, Throwable throwable) {
                        Log.e("TAG", "error in set data book version : " + throwable.getLocalizedMessage());

                    }
                });
    }

    @Override
    public void deactivateBook(String userId, String bookId) {
        // This is paired with the GONE that both callbacks of sendDeactivateRequest set.
        view.setProgressVisibility(View.VISIBLE);
        // The thread only enqueues the call and then ends; the result arrives later through the
        // callbacks.
        new Thread(() -> sendDeactivateRequest(userId, bookId)).start();
    }

    @Override
    public void loadBook(String bookId) {
        // Book loading has its own show/hide pair, separate from setProgressVisibility.
        view.showBookLoading();
        // bookId must be a decimal int string, because fetchBookFile parses it with
        // Integer.parseInt before building the request.
        new Thread(() -> fetchBookFile(bookId)).start();
    }

    private void fetchLibraries() {
        try {
            ApiClient.getApi().getMyLibrary().enqueue(new Callback<List<LibraryModel>>() {
                @Override
                public void onResponse(Call<List<LibraryModel>> apiCall, Response<List<LibraryModel>> httpResponse) {
                    // A 2xx response with a body passes the list to the view; an error status or
                    // an empty body shows the retry message.
                    if (httpResponse.body() != null && httpResponse.isSuccessful()) {
                        view.showLibraries(httpResponse.body());
                    } else
                        view.showError(" لطفا مجدد تلاش کنید.");

                    // This runs after either branch, so the indicator that loadLibraries made
                    // VISIBLE is hidden whatever the status code.
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<List<LibraryModel>> apiCall, Throwable throwable) {
                    // Only network I/O failures show the connection-error message; any other
                    // throwable just hides the indicator.
                    if (throwable instanceof IOException) {
                        view.showError("خطا در اتصال به اینترنت!");
                    }
                    view.setProgressVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void sendDeactivateRequest(String userId, String bookId) {
        try {

            ApiClient.getApi().deactivateBook(userId, bookId).enqueue(new Callback<SuccessModel>() {
                @Override
                public void onResponse(Call<SuccessModel> apiCall, Response<SuccessModel> httpResponse) {
                    if (httpResponse.body() != null && httpResponse.isSuccessful()
                    ) {
                        // The server's success flag is passed on unchanged, so the view decides
                        // what true or false means.
                        view.showDeactivateResult(httpResponse.body().getSuccess());
                    } else view.showError(" لطفا مجدد تلاش کنید.");

                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<SuccessModel> apiCall, Throwable throwable) {
                    if (throwable instanceof IOException) {
                        view.showError("خطا در اتصال به اینترنت!");
                    }
                    view.setProgressVisibility(View.GONE);

                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

    }

    private void fetchBookFile(String bookId) {
        try {

            // The ResponseBody goes to the view unread, so reading and closing it falls to
            // showBook.
            ApiClient.getApi().downloadBook(Integer.parseInt(bookId))
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> apiCall, Response<ResponseBody> httpResponse) {
                            if (httpResponse.isSuccessful() && httpResponse.body() != null) {
                                view.showBook(httpResponse.body());
                            } else view.showError(" لطفا مجدد تلاش کنید.");

                            // This is paired with showBookLoading in loadBook and runs for success
                            // and error statuses alike.
                            view.hideBookLoading();
                        }


                        @Override
                        public void onFailure(Call<ResponseBody> apiCall, Throwable throwable) {
                            if (throwable instanceof IOException) {
                                view.showError("خطا در اتصال به اینترنت!");
                            }
                            view.hideBookLoading();
                        }
                    });

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void loadLibraries() {
        // This is paired with the GONE that both callbacks of fetchLibraries set.
        view.setProgressVisibility(View.VISIBLE);
        new Thread(() -> fetchLibraries()).start();
    }

}
