/*
 * Connects the search screen to the network API. searchBooks and searchWriters each start a new
 * thread that enqueues a Retrofit call, and the callback passes the returned list to the attached
 * view. A failed request becomes an empty list, so the view hides its progress bar and shows the
 * not-found text. likeWriter enqueues its call from the caller's thread and acts only on failure,
 * by logging it. attachView must be called before any search, since every callback goes through
 * the stored view.
 */
package com.selveno.baghstore.Search;

import android.util.Log;

import app.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import search.SearchPresenter;
import search.SearchView;

import com.selveno.baghstore.Models.BookMainModel;
import com.selveno.baghstore.Models.SuccessModel;
import com.selveno.baghstore.Models.WriterModel;

import java.util.ArrayList;
import java.util.List;

class SearchPresenterImpl implements SearchPresenter {

    /**
     * Set by attachView and never cleared. Callbacks use whatever view was attached last.
     */
    SearchView view;


    /**
     * enqueue is asynchronous, so the thread only issues the request. Retrofit on Android delivers
     * the callbacks on the main thread by default, and that is where the view changes its widgets.
     */
    private void fetchBooks(String query, String searchCategory){
        try {
            ApiClient.getApi().searchBooks(query,searchCategory).enqueue(new Callback<List<BookMainModel>>() {
                @Override
                public void onResponse(Call<List<BookMainModel>> call, Response<List<BookMainModel>> response) {
                    view.showBooks(response.body());
                    System.err.println("Null pointer exception");
                }

                @Override
                public void onFailure(Call<List<BookMainModel>> call, Throwable t) {
                    t.printStackTrace();
                    // An empty list makes the view hide the progress bar and show the not-found
                    // text.
                    view.showBooks(new ArrayList<>());
                }
            });
        }catch (Exception ignored){
            // An exception while building or enqueueing the call ends here, and no result reaches
            // the view.
            ignored.getLocalizedMessage();
        }
    }


    private void fetchWriters(String query, String userId){

        try {

            ApiClient.getApi().searchWriters(query,userId).enqueue(new Callback<List<WriterModel>>() {
                @Override
                public void onResponse(Call<List<WriterModel>> call, Response<List<WriterModel>> response) {
                    view.showWriters(response.body());
                }

                @Override
                public void onFailure(Call<List<WriterModel>> call, Throwable t) {
                    // As for books, a failed request is shown as an empty list.
                    view.showWriters(new ArrayList<>());
                }
            });
        }catch (Exception e){
            e.getLocalizedMessage();
        }
    }

    @Override
    public void searchWriters(String query,String userId) {
        // Each call starts its own thread. Every reply that arrives calls showWriters and replaces
        // the list shown.
        new Thread(()->fetchWriters(query,userId)).start();
    }

    @Override
    public void attachView(SearchView searchView) {
        view = searchView;
    }

    @Override
    public void likeWriter(String userId , int writerId) {
        // Unlike the searches, this call is enqueued directly without a separate thread.
        ApiClient.getApi().likeWriter(userId,writerId).enqueue(new Callback<SuccessModel>() {
            @Override
            public void onResponse(Call<SuccessModel> call, Response<SuccessModel> response) {

            }

            @Override
            public void onFailure(Call<SuccessModel> call, Throwable t) {
                // Only failures are logged. A successful reply is ignored, and the view is not
                // told about either outcome.
                Log.e("TAG", "error " + " like writer : " + t.getLocalizedMessage());
            }
        });
    }

    @Override
    public void searchBooks(String query, String searchCategory) {
        new Thread(()->fetchBooks(query,searchCategory)).start();
    }
}
