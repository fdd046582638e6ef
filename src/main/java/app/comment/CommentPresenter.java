/*
 * Sends comment-screen requests through ApiClient and reports results to a CommentView, which is
 * set by either setView or attachView. Loading comments, posting a rated comment and posting a
 * reply each show the progress indicator, then start a thread that enqueues the Retrofit call.
 * Whichever callback runs then hides the indicator. Liking a comment or a reply enqueues directly,
 * leaves progress alone, and informs the view only on a successful response with a body. The view
 * must be set before any public method runs.
 */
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
 * Implements the raw Presenter type, so attachView accepts any BaseView.
 */
public class CommentPresenter implements Presenter {
    /**
     * Shared by every callback; it stays null until setView or attachView runs.
     */
    private CommentView view;

    /**
     * Sets the same field as attachView, but takes a CommentView directly, so no cast is needed.
     */
    public void setView(CommentView commentView) {
        this.view = commentView;
    }

    private void fetchComments(String userId, String bookId, String commentKey) {
        try {
            // The catch covers only errors raised while building or enqueuing the call; callbacks
            // run after enqueue returns and are not caught here.
            ApiClient.getApi().getComments(userId, bookId, commentKey).enqueue(new Callback<List<CommentModel>>() {
                @Override
                public void onResponse(Call<List<CommentModel>> apiCall, Response<List<CommentModel>> r) {
                    // This is called whether or not the response succeeded; for a non-2xx response
                    // Retrofit's body() is null, so showComments then receives null.
                    view.showComments(r.body());
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<List<CommentModel>> apiCall, Throwable t) {
                    // Other throwables show nothing and only hide the indicator.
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

    /**
     * The argument order is bookId before userId, matching sendBookComment, while postReply puts
     * userId first.
     */
    private void postComment(String bookId, String userId, Float rating, String comment) {
        try {
            ApiClient.getApi().sendBookComment(bookId, userId, rating, comment).enqueue(new Callback<SuccessModel>() {
                @Override
                public void onResponse(Call<SuccessModel> apiCall, Response<SuccessModel> r) {
                    // isSuccessful is checked before the body here, the reverse of postReply; both
                    // orders keep getSuccess off a null body.
                    if (r.isSuccessful() && r.body() != null) {
                        view.showResponseSendComment(r.body().getSuccess());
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

    private void postReply(String userId, String commentId, String replyText) {
        try {
            ApiClient.getApi().sendReplyComment(userId, commentId, replyText).enqueue(new Callback<SuccessModel>() {
                @Override
                public void onResponse(Call<SuccessModel> apiCall, Response<SuccessModel> r) {
                    // showResponseSendReply and the thank-you message both run only when these
                    // checks pass.
                    if (r.body() != null && r.isSuccessful()) {
                        view.showResponseSendReply(r.body().getSuccess());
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
        // Throws ClassCastException when the view is not a CommentView, since the raw interface
        // admits any BaseView.
        this.view = (CommentView) view;
    }


    public void loadComments(String userId, String bookId, String commentKey) {
        // Progress is shown on the caller's thread before the worker starts, and fetchComments'
        // callbacks hide it.
        view.setProgressVisibility(View.VISIBLE);
        new Thread(() -> fetchComments(userId, bookId, commentKey)).start();
    }

    /**
     * Returns as soon as the call is queued; the view hears back only through
     * showResponseLikeReply or the connection error.
     */
    public void likeReply(String userId, String replyId) {
        try {
            ApiClient.getApi().likeCommentReply(userId, replyId).enqueue(new Callback<SuccessModel>() {
                @Override
                public void onResponse(Call<SuccessModel> apiCall, Response<SuccessModel> r) {
                    // showResponseLikeReply fires only when both checks pass; otherwise nothing
                    // reaches the view.
                    if (r.body() != null) {
                        if (r.isSuccessful()) {
                            view.showResponseLikeReply(r.body().getSuccess());
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessModel> apiCall, Throwable t) {
                    // A failure that is not an IOException produces no view call at all.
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
     * Shows progress, then posts the rated comment from a new thread; the response or failure
     * callback hides it again.
     */
    public void sendComment(String bookId, String userId, Float rating, String comment) {
        view.setProgressVisibility(View.VISIBLE);
        new Thread(() -> postComment(bookId, userId, rating, comment)).start();
    }

    public void sendReply(String userId, String commentId, String replyText) {
        // Shown here and hidden by postReply's callbacks, whatever the outcome.
        view.setProgressVisibility(View.VISIBLE);
        new Thread(() -> postReply(userId, commentId, replyText)).start();
    }

    /**
     * Same shape as likeReply: no background thread and no progress indicator.
     */
    public void likeComment(String userId, String commentId) {
        try {
            ApiClient.getApi().likeComment(userId, commentId).enqueue(new Callback<SuccessModel>() {
                @Override
                public void onResponse(Call<SuccessModel> apiCall, Response<SuccessModel> r) {

                    // Example: a 200 response with success true calls
                    // showResponseLikeComment(true), while a 404 has a null body and produces no
                    // view call.
                    if (r.body() != null) {
                        if (r.isSuccessful()) {
                            view.showResponseLikeComment(r.body().getSuccess());
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessModel> apiCall, Throwable t) {
                    // As in likeReply, a non-IOException failure produces no view call, and no
                    // indicator needs hiding.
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
