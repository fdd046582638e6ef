/*
 * Shows the books of the category held in AppSession as a paged list, loading the next page when
 * the user scrolls to the bottom, and lets the user re-sort the category from a popup menu.
 * BooksPresenter does the network work. Plain pages come back through showBookPage. A sort fetches
 * page one and comes back through showBookList, which resets paging so that later scroll pages
 * continue in the chosen order. One progress bar covers paging and another covers sorting. Tapping
 * a book opens its info screen by id.
 */
package com.selveno.baghstore.BookList;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppSession;
import app.logging.IntentKey;

import books.BookListView;

import com.example.baghstore.R;
import com.selveno.baghstore.BookInfo.BookInfoActivity;
import com.selveno.baghstore.Models.BookMainModel;
import com.selveno.baghstore.Search.SearchActivity;
import com.google.android.material.snackbar.Snackbar;

import adapters.BookListAdapter;

import java.util.ArrayList;
import java.util.List;

public class BooksActivity
        extends androidx.appcompat.app.AppCompatActivity
        implements
        BookListView, BookListAdapter.ItemClickListener {
    
    private ProgressBar progressBar;
    private ProgressBar filterProgress;
    private ConstraintLayout searchLayout;
    private ImageView backButton;
    private TextView titleText;
    private ImageView filterButton;
    /**
     * Created at field initialization and reused on every page, since showBooks sets it on the
     * recycler again each time.
     */
    private LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    private BookListAdapter adapter;
    private RecyclerView booksRecycler;
    /**
     * Holds all books loaded so far. Pages are appended to it, while a sort clears it before page
     * one of the sorted list arrives.
     */
    private final List<BookMainModel> books = new ArrayList<>();
    private NestedScrollView scrollContainer;
    
    private BooksPresenter presenter;
    
    /**
     * The next page to request. showBookPage raises it after each response and showBookList resets
     * it to 1.
     */
    int nextPage = 1;
    /**
     * The last page reported by the server. With lastPage 4, paging stops once nextPage reaches 5.
     */
    int lastPage = 1;
    
    private void initViews()
    {
        titleText = findViewById(R.id.txt_name_page);
        booksRecycler = findViewById(R.id.recycler_all_book);
        searchLayout = findViewById(R.id.img_search);
        filterButton = findViewById(R.id.image_filter_books);
        backButton = findViewById(R.id.img_back);
        progressBar = findViewById(R.id.progressBar);
        filterProgress = findViewById(R.id.filter_progress);
        scrollContainer = findViewById(R.id.layout_container_recycler);
    }
    
    private void showFilterMenu(View v)
    {
        PopupMenu popup = new PopupMenu(this, v);
        popup.inflate(R.menu.menu_filter_books);
        
        if (AppSession.bookCategory.equals("free"))
        {
            // در صورت نیاز فقط جلوی اندیس ۲ و ۳ را می‌بندیم
            popup.getMenu()
                    .getItem(2)
                    .setVisible(
                            false);
            popup.getMenu()
                    .getItem(3)
                    .setVisible(
                            false);
        }
        
        popup.setOnMenuItemClickListener(this::onSortSelected);
        popup.show();
    }
    
    private void setupScrollListener()
    {
        scrollContainer.setOnScrollChangeListener(this::onScrollLoadMore
                                                 );
    }
    
    private void showBooks(List<BookMainModel> list)
    {
        books.addAll(list);
        // A new adapter over the full accumulated list is made for each page, with this activity
        // as its click listener.
        adapter = new BookListAdapter(this, books);
        booksRecycler.setLayoutManager(layoutManager);
        booksRecycler.setAdapter(adapter);
    }
    
    private boolean onSortSelected(MenuItem item)
    {
        String sort;
        int id = item.getItemId();
        // Each menu entry maps to a sort key that the presenter passes to the API. For example,
        // choosing the descending price item sends "price_desc".
        if (id == R.id.item_asc_sort_date)
        {
            sort = "date_asc";
        }
        else if (id == R.id.item_desc_sort_date)
        {
            sort = "date_desc";
        }
        else if (id == R.id.item_asc_sort_price)
        {
            sort = "price_asc";
        }
        else if (id == R.id.item_desc_sort_price)
        {
            sort = "price_desc";
        }
        else
        {
            // Unknown items are reported as not handled, and no request is made.
            return false;
        }
        sortBooks(sort);
        return true;
    }
    
    private void onScrollLoadMore(
            NestedScrollView v,
            int scrollX,
            int scrollY,
            int oldX,
            int oldY
                                 )
    {
        // This matches only when the content is scrolled fully to its bottom edge.
        if (scrollY == v.getChildAt(0).getMeasuredHeight()
                - v.getMeasuredHeight())
        {
            // A visible paging progress bar means a page request is running. The second check
            // stops requests after the last page.
            if (progressBar.getVisibility()
                    != View.VISIBLE
                    && nextPage != lastPage + 1)
            {
                // No sort key is passed here; the presenter attaches the one from the last sort.
                presenter.requestBooks("all_books_by_category", AppSession.bookCategory, nextPage);
            }
        }
    }
    
    private void onSearchClicked(View v)
    {
        openSearch();
    }
    
    private void onBackClicked(View v)
    {
        finish();
    }
    
    private void openSearch()
    {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(
                "searchable_category",
                AppSession.bookCategory
                       );
        startActivity(intent);
    }
    
    private void setupClicks()
    {
        searchLayout.setOnClickListener(this::onSearchClicked);
        filterButton.setOnClickListener(this::showFilterMenu);
        backButton.setOnClickListener(this::onBackClicked);
    }
    
    /**
     * Old rows are cleared and the adapter, once a page has made one, notified before the request,
     * so unsorted books are not shown next to the sorted page.
     */
    private void sortBooks(String sort)
    {
        books.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        presenter.requestSortedBooks(AppSession.bookCategory, sort);
    }
    
    private void showTitle()
    {
        titleText.setText(AppSession.categoryTitle);
        
    }
    
    @Override
    public void showBookList(List<BookMainModel> list)
    {
        // Resetting nextPage to 1 makes the following showBookPage raise it to 2, matching the
        // page 1 just loaded by the sort. lastPage keeps its previous value.
        nextPage = 1;
        showBookPage(list, lastPage);
    }
    
    @Override
    public void setFilterProgressVisibility(int visibility)
    {
        filterProgress.setVisibility(visibility);
    }
    
    public void initPresenter()
    {
        presenter = new BooksPresenter();
        presenter.attachView(this);
    }
    
    @Override
    public void onBookClicked(String id)
    {
        Intent intent = new Intent(this, BookInfoActivity.class);
        // The book id is sent under the name of the IntentKey constant.
        intent.putExtra(IntentKey.BOOK_ID.name(), id);
        startActivity(intent);
    }
    
    
    @Override
    public void showError(String msg)
    {
        View v = findViewById(android.R.id.content);
        Snackbar.make(
                v,
                msg,
                Snackbar.LENGTH_SHORT
                   )
                .show();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_book);
        
        initViews();
        initPresenter();
        // showTitle and the first load come after initViews and initPresenter, which set the
        // fields they use.
        showTitle();
        loadBooks();
        setupClicks();
        setupScrollListener();
    }
    
    public void loadBooks()
    {
        presenter.requestBooks("all_books_by_category", AppSession.bookCategory, nextPage);
    }
    
    @Override
    public void showBookPage(List<BookMainModel> list, int lastPage)
    {
        // nextPage is raised even when the page is empty, so paging does not repeat the same page.
        nextPage++;
        this.lastPage = lastPage;
        if (list == null || list.isEmpty()) return;
        showBooks(list);
    }
    
    @Override
    public void setProgressVisibility(int visibility)
    {
        progressBar.setVisibility(visibility);
    }
}
