/*
 * Loads a product list for a type key and reports the outcome to an attached PhysicalProductView.
 * loadProducts shows the progress bar, then enqueues a Retrofit call from a new thread. The
 * callback passes a successful body to the view or shows a message, and hides the progress bar in
 * every outcome.
 */
package com.selveno.baghstore.physicalProduct;

import android.view.View;

import app.base.Presenter;
import app.network.ApiClient;

import views.PhysicalProductView;

import com.selveno.baghstore.Models.PhysicalProduct;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PhysicalProductPresenter implements Presenter<PhysicalProductView> {

    private PhysicalProductView view;

    public PhysicalProductPresenter() {}

    /**
     * Must be called before loadProducts, since every view call goes through this field.
     */
    public void attachView(PhysicalProductView physicalProductView) {
        this.view = physicalProductView;
    }

    public void loadProducts(String productKey) {
        view.setProgressVisibility(View.VISIBLE);
        new Thread(() -> fetchProducts(productKey)).start();
    }

    private void fetchProducts(String productKey) {
        try {
            ApiClient.getApi().getPhysicalProducts(productKey).enqueue(new Callback<List<PhysicalProduct>>() {
                @Override
                public void onResponse(Call<List<PhysicalProduct>> call, Response<List<PhysicalProduct>> response) {
                    // Success needs both a 2xx status and a non-null body; an empty list still
                    // counts as success and reaches onProductsLoaded.
                    if (response.isSuccessful() && response.body() != null)
                        view.onProductsLoaded(response.body());
                    else view.showMessage(" لطفا مجدد تلاش کنید.");

                    view.setProgressVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<List<PhysicalProduct>> call, Throwable t) {
                    // Only an IOException, such as a lost connection, produces a message; other
                    // failures just hide the progress bar.
                    if (t instanceof IOException)
                        view.showMessage("خطا در اتصال به اینترنت!");
                    view.setProgressVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }
}
