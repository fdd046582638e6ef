/*
 * Implements the book detail presenter on top of the Retrofit API from ApiClient and reports every
 * result to the BookDetailView stored by attachView. Each public method pairs with a private
 * helper. Most public methods first make the progress indicator visible, then start a new Thread
 * that calls the helper, and the helper enqueues one API request. Each callback forwards the
 * response body or success flag to a view method, or shows an error, and then hides the progress
 * on both the response path and the failure path. Comments, similar books, writers, comment likes
 * and saved versions show no progress and show no error when the request fails.
 */
package app.book.detail;

import android.util.Log;
import android.view.View;

import app.network.ApiClient;

import com.selveno.baghstore.Models.BookInfoModel;
import com.selveno.baghstore.Models.BookModel;
import com.selveno.baghstore.Models.CommentModel;
import com.selveno.baghstore.Models.DetailsWriterModel;
import com.selveno.baghstore.Models.PdfInfoModel;
import com.selveno.baghstore.Models.ProfileModel;
import com.selveno.baghstore.Models.SettingModel;
import com.selveno.baghstore.Models.SuccessModel;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.ResponseBody;

public class BookDetailPresenterImpl implements BookDetailPresenter {
    /**
     * Written only by attachView and read by every callback and by most public methods, so
     * attachView must run before any load or send call; otherwise the first use of view throws
     * NullPointerException.
     */
    BookDetailView view;


    /**
     * enqueue returns at once and the result arrives later in the Callback, so the thread started
     * by loadBookInfo does little more than start the request; getBookInfo takes userId before
     * bookId.
     */
    private void fetchBookInfo(String userId, String bookId) {
        try {
            ApiClient.getApi().getBookInfo(userId, bookId).enqueue(new Callback<BookInfoModel>() {
                @Override
                public void onFailure(Call<BookInfoModel> call, Throwable t) {
                    // Only an IOException, such as a dropped connection, gets an error message;
                    // any other Throwable just hides the progress that loadBookInfo showed.
                    if (t instanceof IOException)
                        view.showError("خطا در اتصال به اینترنت!");
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<BookInfoModel> call, Response<BookInfoModel> response) {
                    // Both a successful status and a non-null body are required; a successful
                    // status with no body takes the error branch.
                    if (response.isSuccessful() && response.body() != null) {
                        view.showBookInfo(response.body());
                    } else {
                        view.showError(" لطفا مجدد تلاش کنید.");
                    }
                    view.setProgressVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building or enqueuing the call; the message is read
            // and discarded, so nothing reaches the view and the progress shown by the caller
            // stays visible.
            e.getLocalizedMessage();
        }
    }

    /**
     * Sends the version for this user and book and only logs the outcome, so the view hears
     * nothing on success or failure.
     */
    private void sendBookVersion(String userId, String bookId, String version) {
        try {
            ApiClient.getApi().updateBookVersion(userId, bookId, version).enqueue(new Callback<SuccessModel>() {
                @Override
                public void onFailure(Call<SuccessModel> call, Throwable t) {
                    Log.e("TAG", "error in set data book version : " + t.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call<SuccessModel> call, Response<SuccessModel> response) {
                    if (response.body() != null && response.isSuccessful()) {
                        Log.i("TAG", "result  book version : " + response.body().getSuccess());
                    }

                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * sendBookComment takes bookId before userId, the reverse of most other calls in this class.
     */
    private void sendRating(String bookId, String userId, Float rating, String comment) {
        try {
            ApiClient.getApi().sendBookComment(bookId, userId, rating, comment).enqueue(new Callback<SuccessModel>() {
                @Override
                public void onFailure(Call<SuccessModel> call, Throwable t) {
                    if (t instanceof IOException)
                        view.showError("خطا در اتصال به اینترنت!");
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<SuccessModel> call, Response<SuccessModel> response) {
                    // The success flag is part of the condition, so a body whose getSuccess is
                    // false gets the error message, and showRatingResult is therefore only ever
                    // called with true.
                    if (response.body() != null && response.isSuccessful() && response.body().getSuccess()) {
                        view.showRatingResult(response.body().getSuccess());
                        view.showMessage(" از نظر شما ممنونیم. نظر شما بعد از بررسی وتایید قابل مشاهده است.");
                    } else {
                        view.showError(" لطفا مجدد تلاش کنید.");
                    }
                    view.setProgressVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }


    /**
     * Parameters arrive as (bookId, userId) but deleteFromBasket gets userId first;
     * removeFromBasket reorders its own (userId, bookId) arguments to fit this signature.
     */
    private void sendRemoveFromBasket(String bookId, String userId) {
        try {
            ApiClient.getApi().deleteFromBasket(userId, bookId).enqueue(new Callback<SettingModel>() {
                @Override
                public void onFailure(Call<SettingModel> call, Throwable t) {
                    if (t instanceof IOException)
                        view.showError("خطا در اتصال به اینترنت!");
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<SettingModel> call, Response<SettingModel> response) {
                    // Unlike sendRating, a body whose success flag is false is not turned into an
                    // error here.
                    if (response.isSuccessful() && response.body() != null) {
                        // The response's success flag is handed to the view as the result.
                        view.showRemoveFromBasketResult(response.body().getSuccess());
                    } else {
                        view.showError(" لطفا مجدد تلاش کنید.");
                    }
                    view.setProgressVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Downloads the book file and hands the unread ResponseBody stream to the view through
     * onBookFileLoaded.
     */
    private void fetchBookFile(String bookId) {
        try {
            // The id is parsed before the call is made: a bookId such as "12a" throws
            // NumberFormatException inside this try and is swallowed, so neither an error nor
            // hideProgress reaches the view.
            ApiClient.getApi().downloadBook(Integer.parseInt(bookId)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // This method uses showProgress/hideProgress rather than
                    // setProgressVisibility, matching downloadBook.
                    if (t instanceof IOException)
                        view.showError("خطا در اتصال به اینترنت!");
                    view.hideProgress();
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A successful response with no body passes null to onBookFileLoaded.
                    if (response.isSuccessful()) {
                        view.onBookFileLoaded(response.body());
                    } else
                        view.showError(" لطفا مجدد تلاش کنید.");
                    view.hideProgress();
                }

            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * commentKey is forwarded to getComments unchanged; with no status check, an error response
     * also reaches showComments, and an onFailure is dropped without any view call.
     */
    private void fetchComments(String userId, String bookId, String commentKey) {
        try {
            ApiClient.getApi().getComments(userId, bookId, commentKey).enqueue(new Callback<List<CommentModel>>() {
                @Override
                public void onFailure(Call<List<CommentModel>> call, Throwable t) {
                }

                @Override
                public void onResponse(Call<List<CommentModel>> call, Response<List<CommentModel>> response) {
                    view.showComments(response.body());
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * getProfile receives whatever loadProfile got as its phone argument; otherwise this follows
     * the same show-or-error-then-hide pattern as fetchBookInfo.
     */
    private void fetchProfile(String userId) {
        try {
            ApiClient.getApi().getProfile(userId).enqueue(new Callback<ProfileModel>() {
                @Override
                public void onFailure(Call<ProfileModel> call, Throwable t) {
                    if (t instanceof IOException)
                        view.showError("خطا در اتصال به اینترنت!");
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<ProfileModel> call, Response<ProfileModel> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        view.showProfile(response.body());
                    } else {
                        view.showError(" لطفا مجدد تلاش کنید.");
                    }
                    view.setProgressVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * readBook takes userId first, and the action given to loadPdfInfo never reaches this method.
     */
    private void fetchPdfInfo(String userId, String bookId) {
        try {
            ApiClient.getApi().readBook(userId, bookId).enqueue(new Callback<PdfInfoModel>() {
                @Override
                public void onFailure(Call<PdfInfoModel> call, Throwable t) {
                    if (t instanceof IOException)
                        view.showError("خطا در اتصال به اینترنت!");
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<PdfInfoModel> call, Response<PdfInfoModel> response) {
                    // The single & evaluates both operands, but neither depends on the other, so
                    // the outcome is the same as with &&.
                    if (response.body() != null & response.isSuccessful())
                        view.showPdfInfo(response.body());
                    else
                        view.showError(" لطفا مجدد تلاش کنید.");

                    view.setProgressVisibility(View.GONE);

                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * getSimilarBooks' body goes to showBooks without a status check, and failures leave the view
     * untouched.
     */
    private void fetchRecommendedBooks(String bookId) {

        try {
            ApiClient.getApi().getSimilarBooks(bookId).enqueue(new Callback<List<BookModel>>() {
                @Override
                public void onFailure(Call<List<BookModel>> call, Throwable t) {

                }

                @Override
                public void onResponse(Call<List<BookModel>> call, Response<List<BookModel>> response) {
                    view.showBooks(response.body());
                }
            });

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * The request sent is deactivateBook with userId first; the body's success flag is passed to
     * showMyLibraryResult whether it is true or false.
     */
    private void sendToggleMyLibrary(String bookId, String userId) {
        try {
            ApiClient.getApi().deactivateBook(userId, bookId).enqueue(new Callback<SuccessModel>() {
                @Override
                public void onFailure(Call<SuccessModel> call, Throwable t) {
                    if (t instanceof IOException)
                        view.showError("خطا در اتصال به اینترنت!");
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<SuccessModel> call, Response<SuccessModel> response) {
                    if (response.body() != null && response.isSuccessful()) {
                        view.showMyLibraryResult(response.body().getSuccess());
                    } else {
                        view.showError(" لطفا مجدد تلاش کنید.");
                    }
                    view.setProgressVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }


    /**
     * Failures are ignored, and the body is forwarded without a status check.
     */
    private void fetchWriters(String bookId) {
        try {
            ApiClient.getApi().getBookWriters(bookId).enqueue(new Callback<List<DetailsWriterModel>>() {
                @Override
                public void onFailure(Call<List<DetailsWriterModel>> call, Throwable t) {

                }

                @Override
                public void onResponse(Call<List<DetailsWriterModel>> call, Response<List<DetailsWriterModel>> response) {

                    // A NullPointerException thrown by showWriters, for example on a null list, is
                    // caught and its stack trace printed instead of escaping the callback.
                    try {
                        view.showWriters(response.body());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }


    }

    /**
     * Parameters arrive as (path, bookId, userId) and are passed to addToBasket as (userId,
     * bookId, path), with bookId kept as an int.
     */
    private void sendAddToBasket(String path, int bookId, String userId) {
        try {
            ApiClient.getApi().addToBasket(userId, bookId, path).enqueue(new Callback<SettingModel>() {
                @Override
                public void onFailure(Call<SettingModel> call, Throwable t) {
                    if (t instanceof IOException)
                        view.showError("خطا در اتصال به اینترنت!");
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<SettingModel> call, Response<SettingModel> response) {
                    if (response.body() != null && response.isSuccessful()) {
                        view.showAddToBasketResult(response.body().getSuccess());
                    } else {
                        view.showError(" لطفا مجدد تلاش کنید.");
                    }
                    view.setProgressVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * No progress is shown, so the only view call this produces is showComments on a response.
     */
    @Override
    public void loadComments(String userId, String bookId, String commentKey) {
        new Thread(() -> fetchComments(userId, bookId, commentKey)).start();
    }

    @Override
    public void likeComment(String userId, String commentId) {
        // This runs on the calling thread without a new thread or progress. Failures are ignored,
        // and the like result is only reported on a successful response with a body.
        try {
            ApiClient.getApi().likeComment(userId, commentId).enqueue(new Callback<SuccessModel>() {
                @Override
                public void onFailure(Call<SuccessModel> call, Throwable t) {
                }

                @Override
                public void onResponse(Call<SuccessModel> call, Response<SuccessModel> response) {
                    if (response.body() != null && response.isSuccessful()) {
                        view.showCommentLikeResult(response.body().getSuccess());
                    }
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }


    @Override
    public void loadPdfInfo(String action, String bookId, String userId) {
        // Progress is made visible on the calling thread before the worker starts, and
        // fetchPdfInfo hides it in whichever callback runs.
        view.setProgressVisibility(View.VISIBLE);
        // The first argument is not sent.
        new Thread(() -> fetchPdfInfo(userId, bookId)).start();
    }


    @Override
    public void addToBasket(String action, int bookId, String userId, String path) {
        view.setProgressVisibility(View.VISIBLE);
        // The first argument is not used.
        new Thread(() -> sendAddToBasket(path, bookId, userId)).start();
    }


    @Override
    public void downloadBook(String bookId) {
        view.showProgress();
        // The id stays a String until fetchBookFile parses it on the worker thread.
        new Thread(() -> fetchBookFile(bookId)).start();
    }

    /**
     * No progress is shown, and sendBookVersion only logs, so nothing reaches the view.
     */
    @Override
    public void saveBookVersion(String userId, String bookId, String version) {
        new Thread(() -> sendBookVersion(userId, bookId, version)).start();
    }


    /**
     * The parameter named phone fills the interface's userId slot and is sent to getProfile as the
     * profile key.
     */
    @Override
    public void loadProfile(String phone) {
        view.setProgressVisibility(View.VISIBLE);
        new Thread(() -> fetchProfile(phone)).start();
    }

    @Override
    public void toggleMyLibrary(String userId, String bookId) {
        view.setProgressVisibility(View.VISIBLE);
        // The arguments are swapped to fit sendToggleMyLibrary's (bookId, userId) order.
        new Thread(() -> sendToggleMyLibrary(bookId, userId)).start();
    }


    /**
     * Callbacks read the view field when they run, so a view attached after a request has started
     * receives that request's result.
     */
    @Override
    public void attachView(BookDetailView view) {
        this.view = view;
    }

    @Override
    public void sendComment(String action, String bookId, String userId, Float rating, String comment) {
        view.setProgressVisibility(View.VISIBLE);
        // The first argument is not used.
        new Thread(() -> sendRating(bookId, userId, rating, comment)).start();
    }

    @Override
    public void loadRecommendedBooks(String bookId) {
        // Runs without progress and without error reporting, like loadWriters.
        new Thread(() -> fetchRecommendedBooks(bookId)).start();
    }

    @Override
    public void loadWriters(String bookId) {
        new Thread(() -> fetchWriters(bookId)).start();
    }

    @Override
    public void removeFromBasket(String action, String userId, String bookId) {
        view.setProgressVisibility(View.VISIBLE);

        // The first argument is not used.
        new Thread(() -> sendRemoveFromBasket(bookId, userId)).start();

    }


    @Override
    public void loadBookInfo(String bookId, String userId) {
        // The arguments arrive as (bookId, userId) and are swapped for fetchBookInfo, whose API
        // call takes userId first.
        view.setProgressVisibility(View.VISIBLE);
        new Thread(() -> fetchBookInfo(userId, bookId)).start();
    }
}
