/*
 * Loads pages of a category's books for an attached BookListView, either plainly for paging or
 * re-sorted from page one. Both paths call the same category endpoint with the page, the category
 * key and the stored sort key. Once requestSortedBooks records a sort, later requestBooks pages
 * follow it. Each path drives its own indicator: requestBooks uses the paging bar and
 * requestSortedBooks the filter bar. Each callback hides the bar it showed, whether the call
 * succeeded or failed. attachView must come before any request.
 */
package com.selveno.baghstore.BookList;

import android.view.View;

import app.base.Presenter;
import app.network.ApiClient;

import books.BookListView;

import com.selveno.baghstore.Models.AllBookModel;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class BooksPresenter implements Presenter<BookListView> {
    private BookListView view;
    /** The sort key last chosen, sent with every following page; empty until a sort is chosen. */
    private String sort = "";

    public BooksPresenter() {

    }

    public void attachView(BookListView view) {
        this.view = view;
    }


    /**
     * Paging passes the sort key last chosen. assortment is not forwarded.
     */
    public void requestBooks(String assortment, String categoryKey, final int page) {
        view.setProgressVisibility(View.VISIBLE);
        new Thread(() -> fetchBooks(page, categoryKey)).start();
    }

    public void requestSortedBooks(String categoryKey, String sort) {
        view.setFilterProgressVisibility(View.VISIBLE);
        // Stored before the fetch starts, so any page requested afterwards already carries the new
        // order.
        this.sort = sort;
        new Thread(() -> {
            fetchSortedBooks(categoryKey, sort);
        }).start();
    }

    //-----------------------------private fun---------------------
    private void fetchBooks(int page, String categoryKey) {
        try {
            ApiClient.getApi().getBooksByCategory(page, categoryKey, sort).enqueue(new Callback<AllBookModel>() {
                @Override
                public void onResponse(Call<AllBookModel> call, Response<AllBookModel> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // The body's last page is passed along so the activity knows where paging
                        // ends.
                        view.showBookPage(response.body().getBooks(), response.body().getLastPage());
                    } else {
                        // Unlike the writers list, an unsuccessful status or missing body here
                        // shows a retry prompt.
                        view.showError(" لطفا مجدد تلاش کنید.");
                    }
                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<AllBookModel> call, Throwable t) {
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

    private void fetchSortedBooks(String categoryKey, String sort) {
        try {
            // A sort always restarts from page 1, which is why showBookList resets the activity's
            // page counter.
            ApiClient.getApi().getBooksByCategory(1, categoryKey, sort).enqueue(new Callback<AllBookModel>() {
                @Override
                public void onResponse(Call<AllBookModel> call, Response<AllBookModel> response) {
                    if (response.body() != null) {
                        if (response.isSuccessful()) {
                            // No last page is passed here, so the activity keeps the lastPage from
                            // earlier plain paging.
                            view.showBookList(response.body().getBooks());
                        } else {
                            view.showError(" لطفا مجدد تلاش کنید.");
                        }

                    } else {
                        view.showError(" لطفا مجدد تلاش کنید.");
                    }
                    view.setFilterProgressVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<AllBookModel> call, Throwable t) {
                    if (t instanceof IOException) {
                        // A network failure while sorting shows the same retry prompt as a bad
                        // response. Any other failure only hides the filter progress.
                        view.showError(" لطفا مجدد تلاش کنید.");
                    }
                    view.setFilterProgressVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

}
