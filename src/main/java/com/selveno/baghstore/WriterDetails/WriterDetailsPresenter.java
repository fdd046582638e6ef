/*
 * Fetches a writer's details and books and sends like requests through the Retrofit API from
 * ApiClient, passing each result to the attached WriterView. attachView must be called before any
 * request, since every callback uses the view. Each request is started with enqueue on a new
 * thread, and Retrofit then runs the network work and delivers the callbacks. Only the details
 * request shows and hides progress. A details failure shows an error, while a failed book or like
 * request shows nothing.
 */
package com.selveno.baghstore.WriterDetails;

import android.view.View;

import app.network.ApiClient;

import com.selveno.baghstore.Models.BookModel;
import com.selveno.baghstore.Models.DetailsWriterModel;
import com.selveno.baghstore.Models.SuccessModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import contract.WriterPresenter;
import contract.WriterView;

class WriterDetailsPresenter implements WriterPresenter {

    /**
     * Null until attachView; every callback below calls methods on it.
     */
    WriterView view;

    @Override
    public void attachView(WriterView view) {
        this.view = view;
    }

    /**
     * Passes the body's success flag to onLikeResult; a transport failure reports nothing to the
     * view.
     */
    @Override
    public void setLike(String tag, String userId, int writerId, Boolean isLiked) {

        ApiClient.getApi()
                .likeWriter(userId, writerId)
                .enqueue(new retrofit2.Callback<SuccessModel>() {
                    @Override
                    public void onFailure(Call<SuccessModel> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<SuccessModel> call, Response<SuccessModel> response) {

                        // A response with no body throws here and is caught, so onLikeResult is
                        // not called for it.
                        try {
                            view.onLikeResult(response.body().getSuccess());
                        } catch (NullPointerException e) {
                            System.err.println("Null pointer exception");
                        }


                    }
                });

    }

    /**
     * The progress bar is shown at once on the calling thread, and both outcomes of
     * loadWriterDetails hide it again.
     */
    @Override
    public void requestWriterDetails(String tag, String userId, Integer writerId) {
        view.setProgressVisibility(View.VISIBLE);
        // The new thread only enqueues the call; the network work and its callbacks are left to
        // Retrofit.
        new Thread(() -> loadWriterDetails(userId, writerId)).start();
    }

    /**
     * Unlike the details request, it does not touch the progress bar.
     */
    @Override
    public void requestBooks(String tag, int writerId) {
        new Thread(() -> loadBooks(writerId)).start();
    }


    /**
     * A failure, or a response with no body, leaves the view without any call.
     */
    private void loadBooks(int writerId) {
        try {
            ApiClient.getApi()
                    .getBooksByWriter(writerId)
                    .enqueue(new retrofit2.Callback<List<BookModel>>() {
                        @Override
                        public void onFailure(Call<List<BookModel>> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<List<BookModel>> call, Response<List<BookModel>> response) {
                            // An unsuccessful response has no body, and leaves the books as they are.
                            if (response.body() != null) view.onBooksLoaded(response.body());
                        }
                    });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void loadWriterDetails(String userId, Integer writerId) {
        try {
            ApiClient.getApi()
                    .getWriterInfo(userId, writerId)
                    .enqueue(new retrofit2.Callback<List<DetailsWriterModel>>() {
                        @Override
                        public void onFailure(Call<List<DetailsWriterModel>> call, Throwable t) {
                            // A fixed error message for a transport failure, followed by hiding
                            // the progress bar.
                            view.showError("\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a!");
                            view.setProgressVisibility(View.GONE);
                        }

                        @Override
                        public void onResponse(Call<List<DetailsWriterModel>> call, Response<List<DetailsWriterModel>> response) {
                            // Only the first element of the returned list is passed on to the
                            // view; a failed or empty answer shows the retry message.
                            if (response.body() != null && response.isSuccessful() && !response.body().isEmpty()) {
                                view.onWriterLoaded(response.body().get(0));
                            } else view.showError(" \u0644\u0637\u0641\u0627 \u0645\u062c\u062f\u062f \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.");
                            // Runs after either branch, so progress is hidden whether or not data
                            // arrived.
                            view.setProgressVisibility(View.GONE);
                        }
                    });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }
}
