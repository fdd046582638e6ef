/*
 * Shows a paged, vertically scrolling list of writers and loads the next page each time the user
 * scrolls to the bottom. Requests go through WritersPresenter, which shows the progress bar while
 * a page is in flight and then calls showWriters with that page's writers and the last page
 * number. showWriters advances nextPage and appends the rows. Liking a writer goes straight to the
 * presenter, while opening a writer starts a details screen whose result can reload the whole list
 * from page one.
 */
package com.selveno.baghstore.AllWriter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppSession;
import app.writer.WriterView;
import adapters.WriterAdapter;

import com.example.baghstore.R;
import com.selveno.baghstore.Models.WriterModel;
import com.selveno.baghstore.Search.SearchActivity;
import com.selveno.baghstore.WriterDetails.WriterDetailsActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class WritersActivity
        extends androidx.appcompat.app.AppCompatActivity
        implements WriterView
{
    private ProgressBar progressBar;
    private RecyclerView writersRecycler;
    private ConstraintLayout searchLayout;
    private ImageView backButton;
    private NestedScrollView scrollContainer;
    
    /**
     * Holds every writer loaded so far across pages. Each adapter is built over this same list, so
     * clearing or appending here changes what the rows show.
     */
    private final List<WriterModel> writers = new ArrayList<>();
    private WriterAdapter adapter;
    /**
     * Registered during field initialization because the Activity Result API requires registration
     * before the activity is started. Results are routed to onDetailResult.
     */
    androidx.activity.result.ActivityResultLauncher<Intent> detailLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            this::onDetailResult);
    public WritersPresenter presenter;
    
    /**
     * The page number the next request asks for. It starts at 1 and showWriters raises it after
     * each response, even an empty one.
     */
    private int nextPage = 1;
    /**
     * The last page number the server reported. Once nextPage reaches lastPage + 1, the scroll
     * listener stops requesting.
     */
    private int lastPage = 1;
    
    private void initViews()
    {
        progressBar = findViewById(R.id.progressBar);
        searchLayout = findViewById(R.id.layout_writers_search);
        writersRecycler = findViewById(R.id.recycler_all_writer);
        backButton = findViewById(R.id.img_back);
        scrollContainer = findViewById(R.id.layout_container_recycler);
    }
    
    private void setupScrollListener()
    {
        scrollContainer.setOnScrollChangeListener(
                new NestedScrollView.OnScrollChangeListener()
                {
                    @Override
                    public void onScrollChange(
                            NestedScrollView v,
                            int scrollX,
                            int scrollY,
                            int oldX,
                            int oldY
                    )
                    {
                        // True only when the scroll offset equals the content height minus the
                        // visible height, that is, when the view is scrolled to its very bottom.
                        if (scrollY == v.getChildAt(0).getMeasuredHeight()
                                - v.getMeasuredHeight())
                        {
                            // A visible progress bar means a request is already running, so no
                            // second request is sent. With lastPage 3, loading pages 1 to 3 raises
                            // nextPage to 4, which equals lastPage + 1 and ends paging.
                            if (progressBar.getVisibility()
                                    != View.VISIBLE
                                    && nextPage != lastPage + 1)
                            {
                                presenter.requestWriters(
                                        "all",
                                        AppSession.userId,
                                        nextPage
                                );
                            }
                        }
                    }
                });
    }
    
    private void displayWriters(List<WriterModel> list)
    {
        writers.addAll(list);
        
        // A fresh adapter is built over the whole accumulated list for each page that arrives.
        adapter = new WriterAdapter(new WriterAdapter.WriterListener()
        {
            @Override
            public void onWriterClick(String name)
            {
                Intent intent = new Intent(
                        WritersActivity.this,
                        WriterDetailsActivity.class
                );
                // The details screen is identified by the writer's name, not by an id.
                intent.putExtra(
                        "author_name",
                        name
                );
                detailLauncher.launch(
                        intent);
            }
            
            @Override
            public void onLikeClick(int id)
            {
                presenter.likeWriter(
                        AppSession.userId,
                        id
                );
            }
        }, writers);
        
        writersRecycler.setAdapter(adapter);
        
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
        );
        
        writersRecycler.setLayoutManager(layoutManager);
    }
    
    private void onDetailResult(
            androidx.activity.result.ActivityResult result
    )
    {
        if (result.getResultCode()
                == Activity.RESULT_OK)
        {
            Intent data = result.getData();
            
            // This defaults to false, so a result without the extra does not trigger a reload.
            boolean changed = data.getBooleanExtra(
                    "change_liked",
                    false
            );
            
            if (changed)
            {
                // The list is loaded again from its first page, so the rows shown are refreshed.
                writers.clear();
                nextPage = 1;
                loadWriters();
            }
        }
    }
    
    private void openSearch(View v)
    {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("searchable_category", "writer");
        startActivity(intent);
    }
    
    private void onBackClicked(View v)
    {
        finish();
    }
    
    private void setupClicks()
    {
        searchLayout.setOnClickListener(this::openSearch);
        backButton.setOnClickListener(this::onBackClicked);
    }
    
    public void initPresenter()
    {
        presenter = new WritersPresenter();
        presenter.attachView(this);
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
    protected void onCreate(
            Bundle savedInstanceState
    )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_writer);
        
        initViews();
        // The presenter must exist before loadWriters runs, and the views before setupClicks and
        // setupScrollListener, because each of these uses those fields.
        initPresenter();
        setupClicks();
        loadWriters();
        setupScrollListener();
    }
    
    public void loadWriters()
    {
        presenter.requestWriters("all", AppSession.userId, nextPage);
    }
    
    @Override
    public void showWriters(List<WriterModel> list, int lastPage)
    {
        // nextPage is raised before the empty check, so an empty page still moves paging forward
        // instead of asking for the same page again.
        nextPage++;
        this.lastPage = lastPage;
        if (list == null || list.isEmpty()) return;
        displayWriters(list);
    }
    
    @Override
    public void setProgressVisibility(int visibility)
    {
        progressBar.setVisibility(visibility);
    }
}
