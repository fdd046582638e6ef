/*
 * Fetches pages of writers and sends likes through the app's API client, reporting results back to
 * an attached WriterView. attachView must be called before any request, because every method calls
 * the view.
 */
package com.selveno.baghstore.AllWriter;

import android.util.Log;
import android.view.View;

import app.base.Presenter;
import app.network.ApiClient;
import app.writer.WriterView;

import com.selveno.baghstore.Models.AllWriterModel;
import com.selveno.baghstore.Models.SuccessModel;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class WritersPresenter implements Presenter<WriterView> {
    /**
     * Set only by attachView, and never cleared.
     */
    private WriterView view;

    public WritersPresenter() {

    }

    public void attachView(WriterView view) {
        this.view = view;
    }


    public void requestWriters(String assortment, String type, final int page) {
        // The bar is shown before the request starts and hidden in both callbacks. This is what
        // lets the activity treat a visible bar as a request in flight.
        view.setProgressVisibility(View.VISIBLE);
        new Thread(() -> fetchWriters(page)).start();
    }

    public void likeWriter(String userId, int writerId) {
        ApiClient.getApi().likeWriter(userId, writerId).enqueue(new Callback<SuccessModel>() {
            @Override
            public void onResponse(Call<SuccessModel> call, Response<SuccessModel> response) {
                // Only a successful response with a body is logged. The view is never told the
                // outcome of a like.
                if (response.body() != null)
                    if (response.isSuccessful()) {
                        Log.d("TAG", "response like : " + response.body().getSuccess());
                    }
            }

            @Override
            public void onFailure(Call<SuccessModel> call, Throwable t) {
                if (t instanceof IOException) {
                    view.showError("خطا در اتصال به اینترنت!");
                }
            }
        });
    }

    //-----------------------------private fun---------------------
    private void fetchWriters(int page) {
        try {
            ApiClient.getApi().getAllWriters(page).enqueue(new Callback<AllWriterModel>() {
                @Override
                public void onResponse(Call<AllWriterModel> call, Response<AllWriterModel> response) {
                    if (response.body() != null) {
                        if (response.isSuccessful()) {

                            // A null body or an unsuccessful status only hides the progress bar.
                            // nextPage is then not advanced, so the next bottom scroll asks for
                            // the same page again.
                            view.showWriters(response.body().getWriters(), response.body().getLastPage());
                        }
                    }
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<AllWriterModel> call, Throwable t) {
                    // Only network IO failures produce a message. Any other failure just hides the
                    // progress bar.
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

}
