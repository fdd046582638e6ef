package app.comment;

import android.view.View;

import app.base.BaseView;
import app.base.Presenter;
import app.network.ApiClient;

import com.selveno.baghstore.Models.CommentModel;
import com.selveno.baghstore.Models.SuccessModel;

import java.io.IOException;
import java.util.List;

import k7.b_2;
import k7.d_2;
import k7.t_2;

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
            ApiClient.getApi().getComments(apiKey, bookId, pageNumber).g(new d_2<List<CommentModel>>() {
                @Override
                public void b(b_2<List<CommentModel>> apiCall, t_2<List<CommentModel>> r) {
                    view.showComments(r.a());
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void a(b_2<List<CommentModel>> apiCall, Throwable t) {
                    if (t instanceof IOException) {
                        view.showError("خطا در اتصال به اینترنت!");
                        view.setProgressVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void postRating(String BookId, String ApiKey, Float Rating, String Description) {
        try {
            ApiClient.getApi().rateBook(BookId, ApiKey, Rating, Description).g(new d_2<SuccessModel>() {
                @Override
                public void b(b_2<SuccessModel> apiCall, t_2<SuccessModel> r) {
                    // getSuccess is read only when both checks pass; any other response asks the
                    // user to retry.
                    if (r.d() && r.a() != null) {
                        view.onRatingSent(r.a().getSuccess());
                    } else {
                        view.showError(" لطفا مجدد تلاش کنید.");
                    }
                    // Progress is hidden after every response, whichever branch ran.
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void a(b_2<SuccessModel> apiCall, Throwable t) {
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
            ApiClient.getApi().submitComment(BookId, ApiKey, Description).g(new d_2<SuccessModel>() {
                @Override
                public void b(b_2<SuccessModel> apiCall, t_2<SuccessModel> r) {
                    // onCommentSent and the thank-you message both run only when these checks
                    // pass.
                    if (r.a() != null && r.d()) {
                        view.onCommentSent(r.a().getSuccess());
                        view.showMessage(" از نظر شما ممنونیم. نظر شما بعد از بررسی وتایید قابل مشاهده است.");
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
            ApiClient.getApi().sendReport(ApiKey, CommentId).g(new d_2<SuccessModel>() {
                @Override
                public void b(b_2<SuccessModel> apiCall, t_2<SuccessModel> r) {
                    // onReportSent fires only when both checks pass; otherwise nothing reaches the
                    // view.
                    if (r.a() != null) {
                        if (r.d()) {
                            view.onReportSent(r.a().getSuccess());
                        }
                    }
                }

                @Override
                public void a(b_2<SuccessModel> apiCall, Throwable t) {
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
            ApiClient.getApi().sendLike(ApiKey, CommentId).g(new d_2<SuccessModel>() {
                @Override
                public void b(b_2<SuccessModel> apiCall, t_2<SuccessModel> r) {

                    if (r.a() != null) {
                        if (r.d()) {
                            view.onLikeSent(r.a().getSuccess());
                        }
                    }
                }

                @Override
                public void a(b_2<SuccessModel> apiCall, Throwable t) {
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
