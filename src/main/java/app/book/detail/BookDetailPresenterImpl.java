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

/**
 * Each public method starts its request on a new thread and reports only through view. attachView
 * must run first, because most load methods call view before the request starts.
 */
public class BookDetailPresenterImpl implements BookDetailPresenter {
    BookDetailView view;


    private void fetchBookInfo(String bookId, String userId) {
        try {
            ApiClient.getService().getBookInfo(bookId, userId).enqueue(new Callback<BookInfoModel>() {
                @Override
                public void onFailure(Call<BookInfoModel> call, Throwable t) {
                    // Only I/O failures get the connection message. Any other failure just hides
                    // progress and shows nothing.
                    if (t instanceof IOException)
                        view.showError("خطا در اتصال به اینترنت!");
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<BookInfoModel> call, Response<BookInfoModel> response) {
                    // Progress is hidden on every callback path, which pairs with the VISIBLE set
                    // in loadBookInfo.
                    if (response.isSuccessful() && response.body() != null) {
                        view.showBookInfo(response.body());
                    } else {
                        view.showError(" لطفا مجدد تلاش کنید.");
                    }
                    view.setProgressVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // Only exceptions raised while building or enqueueing the call land here. The message
            // is read and dropped, so nothing is reported to the view.
            e.getLocalizedMessage();
        }
    }

    /**
     * Log-only: the result never reaches the view and no progress is shown.
     */
    private void sendBookVersion(String bookId, String userId, String version) {
        try {
            ApiClient.getService().updateBookVersion(bookId, userId, version).enqueue(new Callback<SuccessModel>() {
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

    private void sendRating(String bookId, String userId, Float rating, String comment) {
        try {
            ApiClient.getService().sendBookComment(bookId, userId, rating, comment).enqueue(new Callback<SuccessModel>() {
                @Override
                public void onFailure(Call<SuccessModel> call, Throwable t) {
                    if (t instanceof IOException)
                        view.showError("خطا در اتصال به اینترنت!");
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<SuccessModel> call, Response<SuccessModel> response) {
                    // The server's success flag must also be true. A false flag shows the retry
                    // error, so showRatingResult is only ever called with true.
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


    private void fetchSettings(String userId, String bookId) {
        try {
            ApiClient.getService().deleteFromBasket(bookId, userId).enqueue(new Callback<SettingModel>() {
                @Override
                public void onFailure(Call<SettingModel> call, Throwable t) {
                    if (t instanceof IOException)
                        view.showError("خطا در اتصال به اینترنت!");
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<SettingModel> call, Response<SettingModel> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // The response's success flag is handed to the view as the setting value.
                        view.showSettings(response.body().getSuccess());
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

    private void fetchChapter(String id) {
        try {
            // A non-numeric id throws NumberFormatException before enqueue. The catch below takes
            // it and hideProgress is not called.
            ApiClient.getService().downloadBook(Integer.parseInt(id)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // This method uses showProgress/hideProgress rather than
                    // setProgressVisibility, matching loadChapter.
                    if (t instanceof IOException)
                        view.showError("خطا در اتصال به اینترنت!");
                    view.hideProgress();
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A successful response with no body passes null to showChapter.
                    if (response.isSuccessful()) {
                        view.showChapter(response.body());
                    } else
                        view.showError(" لطفا مجدد تلاش کنید.");
                    view.hideProgress();
                }

            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void fetchComments(String bookId, String userId, String token) {
        try {
            // Failures are ignored and the body goes to the view without a check. No progress is
            // shown for comments.
            ApiClient.getService().getComments(bookId, userId, token).enqueue(new Callback<List<CommentModel>>() {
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

    private void fetchProfile(String userId) {
        try {
            ApiClient.getService().getProfile(userId).enqueue(new Callback<ProfileModel>() {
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

    private void fetchPdfInfo(String token, String id) {
        try {
            ApiClient.getService().readBook(token, id).enqueue(new Callback<PdfInfoModel>() {
                @Override
                public void onFailure(Call<PdfInfoModel> call, Throwable t) {
                    if (t instanceof IOException)
                        view.showError("خطا در اتصال به اینترنت!");
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<PdfInfoModel> call, Response<PdfInfoModel> response) {
                    // The single & evaluates both operands. The result matches && here because
                    // neither side has side effects on the other.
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

    private void fetchBooks(String writerId) {

        try {
            // Failures leave the view untouched, and a null body is passed to showBooks as is.
            ApiClient.getService().getSimilarBooks(writerId).enqueue(new Callback<List<BookModel>>() {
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

    private void sendReportRequest(String userId, String bookId) {
        try {
            ApiClient.getService().deactivateBook(bookId, userId).enqueue(new Callback<SuccessModel>() {
                @Override
                public void onFailure(Call<SuccessModel> call, Throwable t) {
                    if (t instanceof IOException)
                        view.showError("خطا در اتصال به اینترنت!");
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<SuccessModel> call, Response<SuccessModel> response) {
                    if (response.body() != null && response.isSuccessful()) {
                        view.showReportResult(response.body().getSuccess());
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


    private void fetchWriters(String bookId) {
        try {
            ApiClient.getService().getBookWriters(bookId).enqueue(new Callback<List<DetailsWriterModel>>() {
                @Override
                public void onFailure(Call<List<DetailsWriterModel>> call, Throwable t) {

                }

                @Override
                public void onResponse(Call<List<DetailsWriterModel>> call, Response<List<DetailsWriterModel>> response) {

                    // A NullPointerException from showWriters, for example on a null body, is
                    // caught and only printed.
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

    private void sendSetting(String userId, int status, String bookId) {
        try {
            // The service takes book, status and user in that order, unlike this method's own
            // parameter order.
            ApiClient.getService().addToBasket(bookId, status, userId).enqueue(new Callback<SettingModel>() {
                @Override
                public void onFailure(Call<SettingModel> call, Throwable t) {
                    if (t instanceof IOException)
                        view.showError("خطا در اتصال به اینترنت!");
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<SettingModel> call, Response<SettingModel> response) {
                    if (response.body() != null && response.isSuccessful()) {
                        view.showSettingUpdated(response.body().getSuccess());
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

    @Override
    public void loadComments(String token, String articleId, String commentType) {
        // Arguments pass through by position. The first is sent as the book id, the second as the
        // user id, and the third as the token.
        new Thread(() -> fetchComments(token, articleId, commentType)).start();
    }

    @Override
    public void checkStatus(String bookId, String userId) {
        // This runs on the calling thread without a new thread or progress. Failures are ignored,
        // and the favorite state is only reported on a successful response with a body.
        try {
            ApiClient.getService().likeComment(bookId, userId).enqueue(new Callback<SuccessModel>() {
                @Override
                public void onFailure(Call<SuccessModel> call, Throwable t) {
                }

                @Override
                public void onResponse(Call<SuccessModel> call, Response<SuccessModel> response) {
                    if (response.body() != null && response.isSuccessful()) {
                        view.showFavoriteState(response.body().getSuccess());
                    }
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }


    @Override
    public void loadPdfInfo(String bookId, String userId, String token) {
        view.setProgressVisibility(View.VISIBLE);
        // Only userId and token are forwarded. The service receives the token first and userId as
        // the id, and bookId is not sent.
        new Thread(() -> fetchPdfInfo(token, userId)).start();
    }


    @Override
    public void updateSetting(String kitId, int status, String bookId, String gender) {
        view.setProgressVisibility(View.VISIBLE);
        // kitId is not used. The last argument is sent as the user id.
        new Thread(() -> sendSetting(gender, status, bookId)).start();
    }


    @Override
    public void loadChapter(String id) {
        view.showProgress();
        new Thread(() -> fetchChapter(id)).start();
    }

    @Override
    public void saveBookVersion(String personnelCode, String fullName, String mobile) {
        // Arguments go through in order as book id, user id and version.
        new Thread(() -> sendBookVersion(personnelCode, fullName, mobile)).start();
    }


    @Override
    public void loadProfile(String phone) {
        view.setProgressVisibility(View.VISIBLE);
        new Thread(() -> fetchProfile(phone)).start();
    }

    @Override
    public void sendReport(String bookId, String orderId) {
        view.setProgressVisibility(View.VISIBLE);
        // The second argument is sent as the user id and the first as the book id.
        new Thread(() -> sendReportRequest(orderId, bookId)).start();
    }


    @Override
    public void attachView(BookDetailView view) {
        this.view = view;
    }

    @Override
    public void submitRating(String userId, String bookId, String kitId, Float value, String comment) {
        view.setProgressVisibility(View.VISIBLE);
        // The first argument is not used. The second is sent as the book id and the third as the
        // user id.
        new Thread(() -> sendRating(bookId, kitId, value, comment)).start();
    }

    @Override
    public void loadBooks(String writerId) {
        new Thread(() -> fetchBooks(writerId)).start();
    }

    @Override
    public void loadWriters(String bookId) {
        new Thread(() -> fetchWriters(bookId)).start();
    }

    @Override
    public void loadSettings(String kitId, String bookId, String pdfPassword) {
        view.setProgressVisibility(View.VISIBLE);

        // The first argument is not used. The third is sent as the user id, along with bookId.
        new Thread(() -> fetchSettings(pdfPassword, bookId)).start();

    }


    @Override
    public void loadBookInfo(String token, String id) {
        view.setProgressVisibility(View.VISIBLE);
        // The first argument is sent as the user id and the second as the book id.
        new Thread(() -> fetchBookInfo(id, token)).start();
    }
}
