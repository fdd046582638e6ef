/*
 * Shows one category's product list. onCreate binds the views, creates and attaches a presenter
 * and reads the page title from AppSession. It then asks the presenter for products whose type
 * depends on that title. The presenter answers through the PhysicalProductView callbacks, which
 * toggle the progress bar, fill the list or show a snackbar. openWebsite starts WebsiteActivity
 * with the given url as the "url" extra.
 */
package com.selveno.baghstore.physicalProduct;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppSession;
import app.logging.RecyclerHelper;

import com.example.baghstore.R;
import com.selveno.baghstore.Models.PhysicalProduct;
import com.selveno.baghstore.bannerInfo.WebsiteActivity;
import com.google.android.material.snackbar.Snackbar;

import views.PhysicalProductView;

import ui.adapters.ProductAdapter;

import java.util.List;

public class PhysicalProductActivity extends AppCompatActivity
        implements PhysicalProductView, ProductAdapter.Listener {

    private RecyclerView recyclerView;
    private TextView pageNameText;
    private ImageView backButton;
    private ProgressBar progressBar;
    private PhysicalProductPresenter presenter;
    private ProductAdapter adapter;
    /**
     * Starts empty and is replaced by the AppSession title in loadPageName; requestProducts
     * compares it to pick the product type.
     */
    private String pageName = "";

    private void bindViews() {
        pageNameText = findViewById(R.id.txt_name_page);
        recyclerView = findViewById(R.id.recycler_all_book);
        backButton = findViewById(R.id.img_back);
        progressBar = findViewById(R.id.progressBar);
    }

    public void initPresenter() {
        presenter = new PhysicalProductPresenter();
        presenter.attachView(this);
    }

    /**
     * Must run after bindViews, since it writes to pageNameText. requestProducts later calls
     * equals on pageName, so AppSession.categoryTitle needs to be non-null by then.
     */
    private void loadPageName() {
        pageName = AppSession.categoryTitle;
        pageNameText.setText(pageName);
    }

    public void requestProducts() {
        // The special-products page lists stationery, every other page lists physical books
        String type = pageName.equals("محصولات خاص") ?
                "stationery" : "physicalBook";

        // presenter stays null until initPresenter runs, so this call depends on that order in
        // onCreate.
        presenter.loadProducts(type);
    }

    private void setupListeners() {
        backButton.setOnClickListener(this::onBackClicked);
    }

    @Override
    public void onProductsLoaded(List<PhysicalProduct> products) {
        // A null list is ignored, leaving whatever the list already showed.
        if (products != null) {
            showProducts(products);
        }
    }

    private void showProducts(List<PhysicalProduct> products) {
        // Each load builds a new adapter and layout manager, replacing any earlier ones rather
        // than updating the old adapter.
        adapter = new ProductAdapter(this, products);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        RecyclerHelper.instance.setup(recyclerView);
    }

    @Override
    public void openWebsite(String url) {
        Intent intent = new Intent(this, WebsiteActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void showMessage(String message) {
        Snackbar.make(
                findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_SHORT
        ).show();
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_product);

        // The order matters: views are bound before the title is written, the presenter exists
        // before products are requested, and the title is loaded before requestProducts picks the
        // type from it.
        bindViews();
        initPresenter();
        loadPageName();
        requestProducts();
        setupListeners();
    }
}
