package app.comment;

import android.view.View;

import app.base.BaseView;
import app.base.Presenter;
import app.network.ApiClient;

import com.selveno.baghstore.Models.CommentModel;
import com.selveno.baghstore.Models.SuccessModel;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the raw Presenter, so attachView accepts any BaseView. Call setView or attachView
 * before any public method, because every path reads view.
 */
public class CommentPresenter implements Presenter {
    private CommentView view;

    public void setView(CommentView commentView) {
        this.view = commentView;
    }

    private void fetchComments(String apiKey, String bookId, String pageNumber) {
        try {
            ApiClient.getApi().getComments(apiKey, bookId, pageNumber).enqueue(new Callback<List<CommentModel>>() {
                @Override
                public void onResponse(Call<List<CommentModel>> apiCall, Response<List<CommentModel>> r) {
                    view.showComments(r.body());
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<List<CommentModel>> apiCall, Throwable t) {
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

    private void postRating(String BookId, String ApiKey, Float Rating, String Description) {
        try {
            ApiClient.getApi().sendBookComment(BookId, ApiKey, Rating, Description).enqueue(new Callback<SuccessModel>() {
                @Override
                public void onResponse(Call<SuccessModel> apiCall, Response<SuccessModel> r) {
                    // getSuccess is read only when both checks pass; any other response asks the
                    // user to retry.
                    if (r.isSuccessful() && r.body() != null) {
                        view.onRatingSent(r.body().getSuccess());
                    } else {
                        view.showError(" لطفا مجدد تلاش کنید.");
                    }
                    // Progress is hidden after every response, whichever branch ran.
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<SuccessModel> apiCall, Throwable t) {
                    // Only an IOException shows a message, but progress is hidden for every
                    // failure.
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

    private void postComment(String BookId, String ApiKey, String Description) {
        try {
            ApiClient.getApi().sendReplyComment(BookId, ApiKey, Description).enqueue(new Callback<SuccessModel>() {
                @Override
                public void onResponse(Call<SuccessModel> apiCall, Response<SuccessModel> r) {
                    // onCommentSent and the thank-you message both run only when these checks
                    // pass.
                    if (r.body() != null && r.isSuccessful()) {
                        view.onCommentSent(r.body().getSuccess());
                        view.showMessage(" از نظر شما ممنونیم. نظر شما بعد از بررسی وتایید قابل مشاهده است.");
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
    public void attachView(BaseView view) {
        // Throws ClassCastException unless the view also implements CommentView.
        this.view = (CommentView) view;
    }


    public void loadComments(String apiKey, String bookId, String pageNumber) {
        // Progress is shown on the caller's thread first, then the request starts from a new
        // thread.
        view.setProgressVisibility(View.VISIBLE);
        new Thread(() -> fetchComments(apiKey, bookId, pageNumber)).start();
    }

    /**
     * Runs on the calling thread and never touches the progress indicator.
     */
    public void reportComment(String ApiKey, String CommentId) {
        try {
            ApiClient.getApi().likeCommentReply(ApiKey, CommentId).enqueue(new Callback<SuccessModel>() {
                @Override
                public void onResponse(Call<SuccessModel> apiCall, Response<SuccessModel> r) {
                    // onReportSent fires only when both checks pass; otherwise nothing reaches the
                    // view.
                    if (r.body() != null) {
                        if (r.isSuccessful()) {
                            view.onReportSent(r.body().getSuccess());
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessModel> apiCall, Throwable t) {
                    if (t instanceof IOException) {
                        view.showError("خطا در اتصال به اینترنت!");
                    }
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

    }

    /**
     * Shows progress, then posts the rating from a new thread; the response or failure callback
     * hides it again.
     */
    public void sendRating(String apiKey, String bookId, Float rating, String description) {
        view.setProgressVisibility(View.VISIBLE);
        new Thread(() -> postRating(apiKey, bookId, rating, description)).start();
    }

    public void sendComment(String apiKey, String bookId, String description) {
        view.setProgressVisibility(View.VISIBLE);
        new Thread(() -> postComment(apiKey, bookId, description)).start();
    }

    /**
     * Same shape as reportComment: no background thread and no progress indicator.
     */
    public void likeComment(String ApiKey, String CommentId) {
        try {
            ApiClient.getApi().likeComment(ApiKey, CommentId).enqueue(new Callback<SuccessModel>() {
                @Override
                public void onResponse(Call<SuccessModel> apiCall, Response<SuccessModel> r) {

                    if (r.body() != null) {
                        if (r.isSuccessful()) {
                            view.onLikeSent(r.body().getSuccess());
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessModel> apiCall, Throwable t) {
                    if (t instanceof IOException) {
                        view.showError("خطا در اتصال به اینترنت!");
                    }
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

    }

}
