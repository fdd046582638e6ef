/*
 * Shows one writer's details, their like state and their books, using a presenter that reports
 * back through the WriterView callbacks. onCreate must create the presenter before any request is
 * made. It must also bind the views first, because requestWriterDetails calls
 * setProgressVisibility at once, before any answer arrives. Like clicks change the icon and count
 * straight away and then send the request. The shown count lives in the shared
 * AppSession.likeCount. Leaving through back returns a result that says whether any like click
 * happened.
 */
package com.selveno.baghstore.WriterDetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppSession;
import app.logging.IntentKey;

import com.bumptech.glide.Glide;
import com.example.baghstore.R;
import com.selveno.baghstore.BookInfo.BookInfoActivity;
import com.selveno.baghstore.Models.BookModel;
import com.selveno.baghstore.Models.DetailsWriterModel;
import com.google.android.material.snackbar.Snackbar;

import ui.adapters.BookAdapter;

import contract.WriterPresenter;
import contract.WriterView;

import java.util.List;

/**
 * Shows one writer's details, like state and books. The writer id and user id come from AppSession,
 * not from the intent.
 */
public class WriterDetailsActivity extends AppCompatActivity implements WriterView, BookAdapter.BookClickListener {

    // true while a click on the like button adds a like
    private boolean nextClickLikes = true;
    /**
     * Mirrors the server's like flag for this user and is always the opposite of nextClickLikes
     * after any update.
     */
    private Boolean userLiked;

    /**
     * The server's count as first loaded; like clicks change AppSession.likeCount instead, so this
     * field keeps the loaded value.
     */
    private Integer likeCount;
    /**
     * Set by any like click, even two clicks that cancel out, and returned as "change_liked" by
     * onBackPressed.
     */
    private boolean likeChanged = false;

    /**
     * Shown only by onBooksLoaded, and only for a non-empty list.
     */
    private Group recommendedGroup;

    private String writerName, writerBiography, writerImageUrl;

    /**
     * Set in bindWriter; updateLikeUi reads it, so bindWriter must run first.
     */
    private DetailsWriterModel writerModel;
    private RecyclerView booksRecycler;

    private BookAdapter bookAdapter;


    /**
     * Created in initPresenter; it must exist before loadWriterData or any like click.
     */
    private WriterPresenter presenter;

    //Views
    private TextView titleText, biographyText, nameText, likeCountText;
    private ImageView writerImage;
    private ProgressBar progressBar;
    private ImageView backButton, likeButton;

    /**
     * Must run before loadWriterData, since the presenter uses progressBar as soon as the details
     * request starts.
     */
    private void bindViews() {
        progressBar = findViewById(R.id.progressBar);
        recommendedGroup = findViewById(R.id.group_recommended_books);
        titleText = findViewById(R.id.textView_author_book);
        backButton = findViewById(R.id.ic_back);
        biographyText = findViewById(R.id.pager_writer);
        likeButton = findViewById(R.id.likeImage);
        writerImage = findViewById(R.id.img_writer_info);
        nameText = findViewById(R.id.txt_name_writer);
        likeCountText = findViewById(R.id.txt_count_like);
        booksRecycler = findViewById(R.id.recycler_writer_books);
    }

    /**
     * Reads AppSession.likeCount and writerModel, both set by bindWriter, and also fills in the
     * name and image that bindWriter only stored.
     */
    private void updateLikeUi() {
        likeCountText.setText(String.valueOf(AppSession.likeCount));
        nameText.setText(writerName);
        // circleCrop makes the loaded writer image show as a circle.
        Glide.with(getBaseContext()).load(writerImageUrl).circleCrop().into(writerImage);

        // nextClickLikes is the inverse of the server flag. A writer already liked means the next
        // click removes the like.
        if (writerModel.getUserWriterLike()) {
            likeButton.setImageResource(R.drawable.ic_favorite);
            nextClickLikes = false;
            userLiked = true;
        } else {
            likeButton.setImageResource(R.drawable.ic_favorite_border);
            nextClickLikes = true;
            userLiked = false;
        }
    }

    /**
     * Stores the loaded writer and shows the biography. Writing the count to AppSession makes it
     * the single value that updateLikeUi and like clicks read and change.
     */
    private void bindWriter(DetailsWriterModel writer) {
        writerModel = writer;
        writerName = writer.getWriterName();
        writerBiography = writer.getWriterBiography();
        writerImageUrl = writer.getWriterImage();
        likeCount = writer.getWriterLikeCount();
        userLiked = writer.getUserWriterLike();
        biographyText.setText(writer.getWriterBiography());

        // Example: the server sends 12, AppSession holds 12, and a like click then makes it 13.
        AppSession.likeCount = likeCount;


    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Changes the button state and the count before the request is sent. onLikeResult does
     * nothing, so what is shown stays as set here whatever the server answers.
     */
    private void onLikeClicked(View v) {

        if (nextClickLikes) {
            nextClickLikes = false;
            userLiked = true;
            // Example: count 5, not liked; a click shows 6 and the next click shows 5 again.
            AppSession.likeCount++;
            likeCountText.setText(String.valueOf(AppSession.likeCount));
            likeButton.setImageResource(R.drawable.ic_favorite);

            presenter.setLike("writer_like",
                    AppSession.userId,
                    AppSession.writerId, true);

        } else {
            nextClickLikes = true;
            userLiked = false;
            AppSession.likeCount--;
            likeCountText.setText(String.valueOf(AppSession.likeCount));
            likeButton.setImageResource(R.drawable.ic_favorite_border);

            presenter.setLike("writer_like",
                    AppSession.userId,
                    AppSession.writerId, false);

        }
        // Marked on every click, whichever branch ran.
        likeChanged = true;

    }


    private void setListeners() {
        backButton.setOnClickListener(this::onBackClicked);
        likeButton.setOnClickListener(this::onLikeClicked);
    }

    /**
     * The author name comes from the intent extra "author_name", unlike the ids. With no extras,
     * or no such key, the name is empty and the title is the prefix alone.
     */
    private void showAuthorTitle() {

        String authorName = getIntent().getExtras() != null
                ? getIntent().getExtras().getString("author_name", "")
                : "";

        // A fixed prefix followed by the author name.
        String title = "\u06a9\u062a\u0627\u0628 \u0647\u0627\u06cc " + authorName;

        titleText.setText(title);
    }

    /**
     * attachView gives the presenter this activity as the target of every result callback.
     */
    public void initPresenter() {
        presenter = new WriterDetailsPresenter();
        presenter.attachView(this);
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }


    /**
     * bindWriter must come first; updateLikeUi reads the model and count that it sets.
     */
    @Override
    public void onWriterLoaded(DetailsWriterModel writer) {
        bindWriter(writer);
        updateLikeUi();
    }

    /**
     * An empty list sets no adapter and leaves the group's visibility unchanged.
     */
    @Override
    public void onBooksLoaded(List<BookModel> items) {
        if (items.size() != 0) {
            bookAdapter = new BookAdapter(this, items);
            // reverseLayout is true, so the horizontal row is laid out from its end rather than
            // its start.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true);
            booksRecycler.setLayoutManager(mLayoutManager);
            booksRecycler.setAdapter(bookAdapter);
            recommendedGroup.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBookClicked(String itemId) {
        Intent intent = new Intent(this, BookInfoActivity.class);
        // The book id travels under the name of IntentKey.BOOK_ID for BookInfoActivity to read.
        intent.putExtra(IntentKey.BOOK_ID.name(), itemId);
        startActivity(intent);
    }

    @Override
    public void onLikeResult(boolean isSuccess) {
    }

    /**
     * Starts two separate requests whose answers may arrive in either order; the books display
     * does not depend on the writer details.
     */
    public void loadWriterData() {

        presenter.requestWriterDetails("writer_info",
                AppSession.userId,
                AppSession.writerId);

        presenter.requestBooks("books_writer", AppSession.writerId);
    }

    @Override
    public void showError(String error) {
        Snackbar.make(findViewById(android.R.id.content), error, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Always ends with RESULT_OK, and the caller can tell from "change_liked" whether a like click
     * happened.
     */
    @Override
    public void onBackPressed() {

        Intent returnIntent = new Intent();
        returnIntent.putExtra("change_liked", likeChanged);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Content is set first so the views exist; presenter, views, requests, listeners and title
     * then follow in the order their use needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writer_details);

        initPresenter();
        bindViews();
        loadWriterData();
        setListeners();
        showAuthorTitle();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }


}
