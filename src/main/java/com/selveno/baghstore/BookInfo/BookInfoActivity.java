/*
 * Shows one book's detail screen and carries out the user's actions on it: reading, buying, adding
 * to the library, rating and commenting. onCreate binds the views, reads the book id from the
 * intent and creates the presenter, then sends four loads; the presenter answers through the
 * BookDetailView callbacks, which fill the views. The texts of the price view, basket button and
 * comment labels also serve as state: click handlers compare them with the same fixed strings that
 * bindBookDetails and updateCommentButton wrote. Reading goes showPdfInfo → openPdfIfDownloaded →
 * presenter.downloadBook → onBookFileLoaded → openPdfIfDownloaded, and ends in PdfViewerActivity.
 * The book version, file and session flags are shared with other screens through static fields on
 * DefaultValues and AppSession.
 */
package com.selveno.baghstore.BookInfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.logging.AppSession;
import app.logging.DefaultValues;
import app.logging.FileNameUtils;
import app.logging.IntentKey;
import app.logging.PriceFormatter;

import com.bumptech.glide.Glide;
import com.example.baghstore.R;
import com.selveno.baghstore.AllComment.CommentsActivity;
import com.selveno.baghstore.EditUser.EditActivity;
import com.selveno.baghstore.Models.BookInfoModel;
import com.selveno.baghstore.Models.BookModel;
import com.selveno.baghstore.Models.CommentModel;
import com.selveno.baghstore.Models.DetailsWriterModel;
import com.selveno.baghstore.Models.PdfInfoModel;
import com.selveno.baghstore.Models.ProfileModel;
import com.selveno.baghstore.PdfViewer.PdfViewerActivity;
import com.selveno.baghstore.WriterDetails.WriterDetailsActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import app.book.detail.BookDetailPresenter;
import app.book.detail.BookDetailPresenterImpl;
import app.book.detail.BookDetailView;

import ui.adapters.BookAdapter;
import adapters.BookInfoPagerAdapter;
import ui.adapters.CommentAdapter;
import ui.adapters.WriterAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Acts as the presenter's view and as the writer list's click listener; presenter is null until
 * initBookId runs, so nothing may call into it before onCreate reaches that step.
 */
public class BookInfoActivity extends AppCompatActivity implements BookDetailView, WriterAdapter.WriterClickListener {
    private RecyclerView writerRecyclerView;
    private TextView priceTextView;
    private TextView allCommentTextView;
    private TextView bookNameTextView;
    private TextView commentCountTextView;
    private Button showBookButton;
    private Button basketButton;
    private ImageView bookImageView;
    private RecyclerView commentRecyclerView;
    private RecyclerView recommendedRecyclerView;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    private ImageView backImageView;

    private String bookVersion;
    private String discountPercent;
    private String conditionBookType;
    /**
     * Starts empty and is replaced only by bindPdfInfo; openPdfIfDownloaded passes it to the
     * viewer as the "code" extra.
     */
    private String userPassword = "";
    private String bookId,bookName,bookPrice,bookImageUrl,bookImageBackgroundUrl, bookDescription,bookSummary;
    private String discount;
    private TextView characterCounterTextView, tag1TextView, tag2TextView, tag3TextView;
    private ConstraintLayout commentLayout;
    private ProgressBar progressBar;
    private String bookPassword;
    private EditText commentEditText;
    private RatingBar ratingBar;
    /**
     * ratingBar.setRating takes a primitive float, so this boxed value is unboxed in
     * bindBookDetails and must be non-null by then.
     */
    private Float bookRateInfo;
    private String rateInfoCount;
    private ImageView backgroundImageView;
    private Button postCommentButton;
    private Float userRating;
    private String commentText;
    /**
     * Result launchers must be registered before the activity reaches STARTED, which is why they
     * are field initializers and not created in the click handlers.
     */
    ActivityResultLauncher<Intent> commentsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> onCommentResult(result));
    ActivityResultLauncher<Intent> editLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> onEditResult(result));
    private BookDetailPresenter presenter;
    private BookAdapter recommendedAdapter;
    private CommentAdapter commentAdapter;
    private RatingBar bookRatingBar;
    private TextView posterDiscountTextView;
    private TextView discountedPriceTextView;
    private ConstraintLayout discountPosterLayout;
    /**
     * Shown and hidden by showProgress and hideProgress, separately from progressBar, which
     * setProgressVisibility drives.
     */
    private View downloadingView;
    /**
     * Built on first use by showInvalidUsernameDialog and reused on later calls.
     */
    private AlertDialog alertDialog;
    /**
     * Comes from the server in bindBookInfo; onBookFileLoaded clears it after a successful save so
     * the next openPdfIfDownloaded opens the file instead of deleting it again.
     */
    private boolean needsUpdate;

    /**
     * Adds two tabs, whose indexes 0 and 1 match the pager pages; bindBookDetails removes all tabs
     * first, so repeated book-info loads do not stack duplicate tabs.
     */
    private void setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText("\u062a\u0648\u0636\u06cc\u062d\u0627\u062a"));
        tabLayout.addTab(tabLayout.newTab().setText("\u062e\u0644\u0627\u0635\u0647"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    /**
     * Copies the server model into fields that bindBookDetails and setupViewPager read afterwards,
     * so it must run before both; it also publishes the version globally.
     */
    private void bindBookInfo(BookInfoModel data) {
        conditionBookType = data.getCondition_book_type();
        needsUpdate = data.getUpdate();

        bookName = data.getBook_name();

        bookVersion = data.getBookVersion();
        DefaultValues.bookVersion = bookVersion;

        bookPrice = data.getBook_price();
        discount = data.getDiscount();
        discountPercent = data.getDiscountPercent();
        bookImageUrl = data.getBook_img();
        bookImageBackgroundUrl = data.getBookImageBackground();
        bookDescription = data.getBookDescription();
        bookSummary = data.getBook_summery();
        bookRateInfo = data.getBookRateInfo();
        rateInfoCount = data.getBook_rate_info_count();
    }

    /**
     * Comments are reloaded only for RESULT_OK with a "changed_like" extra of true; a cancel or a
     * result with no data changes nothing.
     */
    private void onCommentResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            if (result.getData().getBooleanExtra("changed_like", false)) {
                presenter.loadComments(
                        AppSession.userId,
                        bookId,
                        "book_info"
                );
            }
        }
    }

    /**
     * Any RESULT_OK from EditActivity reloads all four requests, and this is how
     * updateCommentButton gets a fresh validity flag after a profile edit.
     */
    private void onEditResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            refreshBookData();
        }
    }
    /**
     * The button is enabled again by showError, by showPdfInfo with a null model, or by
     * openPdfIfDownloaded once the local file is found and current.
     */
    private void onShowBookClick(View v) {
        showBookButton.setEnabled(false);
        presenter.loadPdfInfo(
                "read_book",
                bookId,
                AppSession.userId
        );
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Sets one of two session flags from the price label, then chooses the request from the basket
     * button's label, both as bindBookDetails set them; bookId must be numeric on the addToBasket
     * paths, because Integer.parseInt throws otherwise.
     */
    private void onBasketClick(View v) {
        // These two strings are the labels that bindBookDetails writes for a free book and for an
        // owned book; any other price text counts as a paid book.
        if (priceTextView.getText().toString().equals("\u0631\u0627\u06cc\u06af\u0627\u0646") || priceTextView.getText().toString().equals("\u062e\u0631\u06cc\u062f\u0627\u0631\u06cc \u0634\u062f\u0647")) {
            AppSession.libraryDirty = true;
        } else {
            AppSession.discountPending = true;
        }

        String buttonText = basketButton.getText().toString();

        // Matches the label set in the "inbasket" case of bindBookDetails.
        if (buttonText.equals("\u062d\u0630\u0641 \u0627\u0632 \u0633\u0628\u062f \u062e\u0631\u06cc\u062f")) {
            presenter.removeFromBasket(
                    "del_basket",
                    AppSession.userId,
                    bookId
            );
        }
        else if (buttonText.equals("\u0627\u0641\u0632\u0648\u062f\u0646 \u0628\u0647 \u0633\u0628\u062f \u062e\u0631\u06cc\u062f")) {
            presenter.addToBasket(
                    "add_basket",
                    Integer.parseInt(bookId),
                    AppSession.userId,
                    "/" + bookId
            );
        }
        else if (
                (buttonText.equals("\u0627\u0641\u0632\u0648\u062f\u0646 \u0628\u0647 \u06a9\u062a\u0627\u0628\u062e\u0627\u0646\u0647 \u0645\u0646") && conditionBookType.equals("unactive"))
                        || buttonText.equals("\u062d\u0630\u0641 \u0627\u0632 \u06a9\u062a\u0627\u0628\u062e\u0627\u0646\u0647 \u0645\u0646")
        ) {
            presenter.toggleMyLibrary(
                    AppSession.userId,
                    bookId
            );
        }
        else {
            presenter.addToBasket(
                    "add_basket",
                    Integer.parseInt(bookId),
                    AppSession.userId,
                    "/" + bookId
            );
        }

        // The button stays disabled until the presenter answers through
        // showRemoveFromBasketResult, showAddToBasketResult or showMyLibraryResult. Each of those
        // re-enables it whether the request succeeded or not.
        basketButton.setEnabled(false);

        // Sends whatever DefaultValues.bookVersion holds last, written either by bindBookInfo or
        // by bindPdfInfo, on every basket click whatever branch ran.
        presenter.saveBookVersion(
                AppSession.userId,
                bookId,
                DefaultValues.bookVersion
        );
    }

    /**
     * An invalid username is detected from the button text that updateCommentButton set; a rating
     * of 0 counts as "not rated" and blocks sending, but empty comment text with a non-zero rating
     * is still sent.
     */
    private void onSendCommentClick(View v) {
        if (postCommentButton.getText().toString().contains("\u062f\u0633\u062a\u0631\u0633\u06cc")) {
            showInvalidUsernameDialog();
            return;
        }

        userRating = bookRatingBar.getRating();
        commentText = commentEditText.getText().toString();

        if (userRating == 0f) {
            Snackbar.make(
                    findViewById(android.R.id.content),
                    "\u0627\u0645\u062a\u06cc\u0627\u0632 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u062e\u0648\u062f \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f!",
                    Snackbar.LENGTH_SHORT
            ).show();
            return;
        }

        presenter.sendComment(
                "send_comment_book",
                bookId,
                AppSession.userId,
                userRating,
                commentText
        );
    }

    private void onCommentsClick(View v) {
       openCommentsOrWarn();
    }

    /**
     * Stops the parent views from claiming the touch so the field's own ScrollingMovementMethod
     * can scroll it; returning false lets the EditText still handle the event normally (cursor,
     * keyboard).
     */
    private static boolean onEditTextTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * The profile response arrives in showProfile, which fills AppSession and only then opens
     * EditActivity.
     */
    private void onNameDialogConfirm(DialogInterface dialog, int which) {
        presenter.loadProfile(AppSession.userId);
        dialog.dismiss();
    }
    /**
     * putExtra changes this activity's own intent and returns it, so the new instance started on
     * top gets the same extras with only the book id replaced.
     */
    private void openBookById(String bookId) {
        startActivity(getIntent().putExtra(IntentKey.BOOK_ID.name(), bookId));
    }

    private void setupCommentEditText() {
        commentEditText.setMovementMethod(new ScrollingMovementMethod());
        commentEditText.setOnTouchListener((v, event) -> onEditTextTouch(v, event));
    }

    /**
     * The dialog's only button, the neutral one, starts the profile load that leads to
     * EditActivity.
     */
    private void showInvalidUsernameDialog() {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom).create();
            alertDialog.setTitle("\u0646\u0627\u0645 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0646\u0627 \u0645\u0639\u062a\u0628\u0631");
            alertDialog.setMessage("\u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u062a\u0645\u0627\u0645\u06cc \u06a9\u0627\u0645\u0646\u062a \u0647\u0627 \u0648 \u0646\u0638\u0631 \u0648 \u067e\u0627\u0633\u062e \u062f\u0627\u062f\u0646\u060c \u0644\u0637\u0641\u0627 \u0646\u0627\u0645 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062e\u0648\u062f \u0631\u0627 \u062a\u063a\u06cc\u06cc\u0631 \u0648 \u062b\u0628\u062a \u06a9\u0646\u06cc\u062f");
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                    "\u062a\u063a\u06cc\u06cc\u0631 \u067e\u0631\u0648\u0641\u0627\u06cc\u0644",
                    (dialog, which) -> onNameDialogConfirm(dialog, which)
            );
        }
        alertDialog.show();
    }

    /**
     * Overwrites the version that bindBookInfo stored with the one from the pdf info, so later
     * saveBookVersion calls send this value.
     */
    private void bindPdfInfo(PdfInfoModel data) {
        DefaultValues.bookFile = data.getBook_file();
        DefaultValues.userBookPage = data.getUser_book_page();

        bookPassword = data.getBook_password();

        bookVersion = data.getBook_version();
        DefaultValues.bookVersion = bookVersion;

        userPassword = data.getUser_password();
    }

    /**
     * This copies in 1024-byte chunks until read returns -1. Opening a FileOutputStream on an
     * existing file truncates it first. Both streams are closed either way; on an IOException the
     * partial file is deleted and false is returned, so the caller does not open it.
     */
    private boolean saveStreamToFile(File pdfFile, InputStream inputStream) {
        try (FileOutputStream outputStream = new FileOutputStream(pdfFile); InputStream input = inputStream) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = input.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            pdfFile.delete();
            return false;
        }
    }

    /**
     * Both strings must be non-null; a discount shows only when both differ from "0". Example:
     * price "50000" with percent "0" hides both discount views.
     */
    private void updateDiscountVisibility() {
        boolean hasDiscount =
                !bookPrice.equals("0") &&
                        !discountPercent.equals("0");

        int discountVisibility =
                hasDiscount ? View.VISIBLE : View.GONE;

        discountPosterLayout.setVisibility(discountVisibility);
        discountedPriceTextView.setVisibility(discountVisibility);
    }

    /**
     * The flag from getUserBookRate hides the comment form when true and shows it when false.
     */
    private void setCommentLayoutVisible(boolean userBookRate) {
        commentLayout.setVisibility(
                userBookRate ? View.GONE : View.VISIBLE
        );
    }

    /**
     * openCommentsOrWarn and onSendCommentClick later search these labels for a shared substring
     * that only the invalid-username texts contain, so changing either text changes that
     * behaviour.
     */
    private void updateCommentButton(boolean validUsername) {
        if (!validUsername) {
            allCommentTextView.setText("\u063a\u06cc\u0631 \u0642\u0627\u0628\u0644 \u062f\u0633\u062a\u0631\u0633\u06cc!");
            postCommentButton.setText("\u063a\u06cc\u0631 \u0642\u0627\u0628\u0644 \u062f\u0633\u062a\u0631\u0633\u06cc!");
            return;
        }

        allCommentTextView.setText("\u0645\u0634\u0627\u0647\u062f\u0647 \u0647\u0645\u0647 \u0646\u0638\u0631\u0627\u062a");
        postCommentButton.setText("\u062b\u0628\u062a \u0646\u0638\u0631");
    }

    /**
     * The path must match the one in onBookFileLoaded. Example: on the first tap there is no file,
     * so downloadBook runs, onBookFileLoaded saves it and clears needsUpdate, and this method is
     * called again, finds the file and opens the viewer.
     */
    private void openPdfIfDownloaded() {
        File pdfFile = new File(
                getExternalFilesDir(".temp").getAbsolutePath()
                        + "/"
                        + FileNameUtils.buildFileName(bookId)
                        + ".ttf"
        );

        if (pdfFile.exists()) {

            if (!needsUpdate) {
                // While paused, the viewer is not started, but the button is still re-enabled so
                // the user can tap again on return.
                if (!isPaused) {
                    Log.i("TAG", "file exist and went to PdfViewerActivity!");

                    startActivity(new Intent(this, PdfViewerActivity.class)
                            .putExtra("code", userPassword)
                            .putExtra("book_password", bookPassword)
                            .putExtra(IntentKey.BOOK_ID.name(), bookId));
                }
                showBookButton.setEnabled(true);
                return;
            }

            // An outdated file is deleted and the library is marked dirty; control then falls
            // through to the same download call as a missing file.
            Log.i("TAG", "file exist and need a update! : ");
            AppSession.libraryDirty = true;
            pdfFile.delete();
        } else {
            Log.i("TAG", "file not exist!");
        }

        presenter.downloadBook(bookId);
    }

    /**
     * Set by onPause and cleared by onResume; only openPdfIfDownloaded reads it.
     */
    private boolean isPaused = false;

    /**
     * Must run before any other setup, since every later method uses these fields.
     */
    private void bindViews() {

        discountPosterLayout =
                findViewById(R.id.layout_discount_poster);

        downloadingView =
                findViewById(R.id.include_downloading);

        characterCounterTextView =
                findViewById(R.id.textView_counter_character);

        tag1TextView = findViewById(R.id.textView_tag1);
        tag2TextView = findViewById(R.id.textView_tag2);
        tag3TextView = findViewById(R.id.textView_tag3);

        discountedPriceTextView =
                findViewById(R.id.txt_discounted_price);
        // ORs in the strike-through flag so the existing paint flags stay set; this view shows the
        // full bookPrice next to the discounted one.
        discountedPriceTextView.setPaintFlags(
                discountedPriceTextView.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG
        );

        posterDiscountTextView =
                findViewById(R.id.textview_discount_in_poster);

        commentLayout =
                findViewById(R.id.layout_set_comment);

        progressBar =
                findViewById(R.id.progress_detail_book);

        ratingBar =
                findViewById(R.id.rating_bar_book);

        postCommentButton =
                findViewById(R.id.btn_post_comment);

        bookRatingBar =
                findViewById(R.id.rate_book);

        commentEditText =
                findViewById(R.id.editText_comment);

        tabLayout =
                findViewById(R.id.tab_layout_info);

        viewPager =
                findViewById(R.id.view_pager_book_info);

        basketButton =
                findViewById(R.id.btn_add_basket);

        bookNameTextView =
                findViewById(R.id.textView_book_name);

        priceTextView =
                findViewById(R.id.txt_price_book);

        commentCountTextView =
                findViewById(R.id.txt_number_of_comment);

        allCommentTextView =
                findViewById(R.id.txt_all_comment);

        showBookButton =
                findViewById(R.id.button_show_book);

        bookImageView =
                findViewById(R.id.img_book_info);

        backgroundImageView =
                findViewById(R.id.background_image_book);

        backImageView =
                findViewById(R.id.image_back);

        writerRecyclerView =
                findViewById(R.id.recycler_writer_name);

        commentRecyclerView =
                findViewById(R.id.recycler_comment_all);

        recommendedRecyclerView =
                findViewById(R.id.recycler_recommended_books);
    }

    /**
     * Uses the same label test as onSendCommentClick, here on the "all comments" text; otherwise
     * it opens CommentsActivity through commentsLauncher so onCommentResult receives the result.
     */
    private void openCommentsOrWarn() {
        if (allCommentTextView.getText().toString().contains("\u062f\u0633\u062a\u0631\u0633\u06cc")) {
            showInvalidUsernameDialog();
        } else {
            Intent intent = new Intent(this, CommentsActivity.class);
            intent.putExtra(IntentKey.BOOK_ID.name(), this.bookId);
            commentsLauncher.launch(intent);
        }
    }

    /**
     * Builds a new pager adapter from the current description and summary and starts on page 1,
     * the second tab; the two listeners below keep the tab and the page in step in both
     * directions.
     */
    private void setupViewPager() {
        setupTabs();
        BookInfoPagerAdapter pagerAdapter = new BookInfoPagerAdapter(getSupportFragmentManager(), getLifecycle());
        pagerAdapter.setContent(bookDescription, bookSummary);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(1);
        tabLayout.selectTab(tabLayout.getTabAt(1));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        });
    }

    /**
     * The order matters: the price views are filled first, the switch then overrides labels by
     * condition, the free-book block overrides again, and the final else-if reads the price text
     * written earlier in this same method.
     */
    private void bindBookDetails(String categoryName) {

        // setupViewPager adds the tabs again after this method, so clearing them here keeps only
        // two.
        tabLayout.removeAllTabs();

        updateDiscountVisibility();

        bookNameTextView.setText(bookName);

        // The charged amount (discount) goes in the main price view and the full bookPrice in the
        // struck-through view; a null value leaves that view's previous text.
        if (discount != null) {
            priceTextView.setText(
                    PriceFormatter.format(discount)
                            + " \u062a\u0648\u0645\u0627\u0646 "
            );
        }

        if (bookPrice != null) {
            discountedPriceTextView.setText(
                    PriceFormatter.format(bookPrice)
                            + " \u062a\u0648\u0645\u0627\u0646 "
            );
        }

        if (discountPercent != null) {
            posterDiscountTextView.setText(
                    discountPercent + "%"
            );
        }

        commentCountTextView.setText(rateInfoCount);
        ratingBar.setRating(bookRateInfo);

        // The three tag views are passed in fixed order together with the category name.
        ArrayList<TextView> tags = new ArrayList<>();
        tags.add(tag1TextView);
        tags.add(tag2TextView);
        tags.add(tag3TextView);

        FileNameUtils.setTags(tags, categoryName);

        // Loads through the application context, so Glide ties these requests to the application's
        // lifecycle rather than this activity's.
        Glide.with(getApplicationContext())
                .load(bookImageUrl)
                .into(bookImageView);

        Glide.with(getApplicationContext())
                .load(bookImageBackgroundUrl)
                .into(backgroundImageView);

        // conditionBookType must be non-null here, since a switch on a null String throws; any
        // value with no case leaves the button labels as they were.
        switch (conditionBookType) {

            // Example: "unlock" with price "30000" sets the owned label here, and the else-if
            // below then gives the basket button the remove-from-library label in red.
            case "unlock":

                if (needsUpdate) {
                    showBookButton.setText("\u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u06a9\u062a\u0627\u0628");
                } else {
                    showBookButton.setText("\u062e\u0648\u0627\u0646\u062f\u0646 \u06a9\u062a\u0627\u0628");
                }

                if (!bookPrice.equals("0")) {
                    priceTextView.setText("\u062e\u0631\u06cc\u062f\u0627\u0631\u06cc \u0634\u062f\u0647");
                    discountedPriceTextView.setVisibility(View.GONE);
                }
                break;

            case "unactive":

                if (!priceTextView.getText().toString().equals("0")) {

                    if (needsUpdate) {
                        showBookButton.setText("\u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u06a9\u062a\u0627\u0628");
                        priceTextView.setText("\u062e\u0631\u06cc\u062f\u0627\u0631\u06cc \u0634\u062f\u0647");
                        discountedPriceTextView.setVisibility(View.GONE);
                    } else {
                        showBookButton.setText("\u062e\u0648\u0627\u0646\u062f\u0646 \u06a9\u062a\u0627\u0628");
                        priceTextView.setText("\u062e\u0631\u06cc\u062f\u0627\u0631\u06cc \u0634\u062f\u0647");
                        discountedPriceTextView.setVisibility(View.GONE);
                    }
                }

                break;

            case "lock":
                showBookButton.setText(" \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0645\u0648\u0646\u0647 \u06a9\u062a\u0627\u0628 ");
                basketButton.setText("\u0627\u0641\u0632\u0648\u062f\u0646 \u0628\u0647 \u0633\u0628\u062f \u062e\u0631\u06cc\u062f");
                basketButton.setBackgroundColor(
                        ContextCompat.getColor(
                                this,
                                R.color.colorPrimaryDark
                        )
                );
                break;

            case "inbasket":
                showBookButton.setText(" \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0645\u0648\u0646\u0647 \u06a9\u062a\u0627\u0628 ");
                basketButton.setText("\u062d\u0630\u0641 \u0627\u0632 \u0633\u0628\u062f \u062e\u0631\u06cc\u062f");
                basketButton.setBackgroundColor(
                        ContextCompat.getColor(
                                this,
                                R.color.red
                        )
                );
                break;
        }

        // Free books override whatever the switch set; example: price "0" with "lock" ends with
        // the free price label, the read label and the add-to-library basket label.
        if (bookPrice.equals("0")) {
            priceTextView.setText("\u0631\u0627\u06cc\u06af\u0627\u0646");
            showBookButton.setText("\u062e\u0648\u0627\u0646\u062f\u0646 \u06a9\u062a\u0627\u0628");
            priceTextView.setTextColor(
                    ContextCompat.getColor(
                            this,
                            R.color.colorPrimaryDark
                    )
            );

            if (conditionBookType.equals("unactive")
                    || conditionBookType.equals("lock")) {
                basketButton.setText("\u0627\u0641\u0632\u0648\u062f\u0646 \u0628\u0647 \u06a9\u062a\u0627\u0628\u062e\u0627\u0646\u0647 \u0645\u0646");
                basketButton.setBackgroundColor(
                        ContextCompat.getColor(
                                this,
                                R.color.colorPrimaryDark
                        )
                );
            } else {
                basketButton.setText("\u062d\u0630\u0641 \u0627\u0632 \u06a9\u062a\u0627\u0628\u062e\u0627\u0646\u0647 \u0645\u0646");
                basketButton.setBackgroundColor(
                        ContextCompat.getColor(
                                this,
                                R.color.red
                        )
                );
            }

        } else if (priceTextView.getText().toString()
                .equals("\u062e\u0631\u06cc\u062f\u0627\u0631\u06cc \u0634\u062f\u0647")) {

            if (conditionBookType.equals("unactive")) {
                basketButton.setText("\u0627\u0641\u0632\u0648\u062f\u0646 \u0628\u0647 \u06a9\u062a\u0627\u0628\u062e\u0627\u0646\u0647 \u0645\u0646");
                basketButton.setBackgroundColor(
                        ContextCompat.getColor(
                                this,
                                R.color.colorPrimaryDark
                        )
                );
            } else {
                basketButton.setText("\u062d\u0630\u0641 \u0627\u0632 \u06a9\u062a\u0627\u0628\u062e\u0627\u0646\u0647 \u0645\u0646");
                basketButton.setBackgroundColor(
                        ContextCompat.getColor(
                                this,
                                R.color.red
                        )
                );
            }
        }

        // The basket button is only made visible here, after its label has been chosen, so it is
        // never shown without one.
        if (basketButton.getVisibility() == View.INVISIBLE) {
            basketButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On success book info is reloaded so bindBookDetails recomputes the labels; the button is
     * re-enabled whether or not the request succeeded.
     */
    @Override
    public void showRemoveFromBasketResult(boolean success) {
        if (success) {
            presenter.loadBookInfo(
                    bookId,
                    AppSession.userId
            );
        }

        basketButton.setEnabled(true);
    }

    /**
     * A missing extras bundle or a missing key both give "0"; the presenter is created and
     * attached here, so this must run before refreshBookData.
     */
    public void initBookId() {
        if (this.getIntent().getExtras() != null) {
            bookId = this.getIntent().getExtras()
                    .getString(IntentKey.BOOK_ID.name(), "0");
        } else {
            bookId = "0";
        }

        presenter = new BookDetailPresenterImpl();
        presenter.attachView(this);
    }

    /**
     * A null list is ignored; the third LinearLayoutManager argument, reverseLayout true, lays the
     * writers out from the opposite end of the row.
     */
    @Override
    public void showWriters(List<DetailsWriterModel> writersList) {
        if (writersList == null) return;

        WriterAdapter adapter = new WriterAdapter(this, writersList);
        writerRecyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true);
        writerRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Adding the watcher and click listeners after refreshBookData in onCreate is fine because the
     * handlers read only fields that exist by then.
     */
    public void setupListeners() {
        commentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A counter text that does not parse as an int is caught and ignored, leaving the
                // counter unchanged.
                try {
                    int remaining = Integer.parseInt(characterCounterTextView.getText().toString());

                        // shows how many of the 1200 allowed characters are left
                        if (remaining>= 0) {
                            characterCounterTextView.setText(
                                    String.valueOf(
                                            1200 - commentEditText.getText().length()
                                    )
                            );
                        }
                    }catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        showBookButton.setOnClickListener(v -> onShowBookClick(v));

        backImageView.setOnClickListener(v -> onBackClick(v));

        basketButton.setOnClickListener(v -> onBasketClick(v));

        postCommentButton.setOnClickListener(v -> onSendCommentClick(v));

        allCommentTextView.setOnClickListener(v -> onCommentsClick(v));
    }

    /**
     * Sends four independent requests; their answers arrive through showBookInfo, showWriters,
     * showComments and showBooks in whatever order the presenter delivers them.
     */
    public void refreshBookData() {
        presenter.loadBookInfo(bookId, AppSession.userId);

        presenter.loadWriters(bookId);

        presenter.loadComments(
                AppSession.userId,
                bookId,
                "book_info"
        );

        presenter.loadRecommendedBooks(bookId);
    }

    /**
     * Same pattern as showRemoveFromBasketResult: reload on success, re-enable the button always.
     */
    @Override
    public void showAddToBasketResult(boolean success) {
        if (success){
            presenter.loadBookInfo(
                    bookId,
                    AppSession.userId
            );
        }

        basketButton.setEnabled(true);
    }

    @Override
    public void showMessage(String message) {
        Snackbar.make(
                findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onWriterClicked(String writerName) {
        Intent intent = new Intent(this, WriterDetailsActivity.class);
        intent.putExtra("author_name", writerName);
        startActivity(intent);
    }

    /**
     * Writes to the same path that openPdfIfDownloaded checks; on a failed save the error path
     * re-enables the show button and nothing is opened.
     */
    @Override
    public void onBookFileLoaded(ResponseBody body) {
        File pdfFile = new File(
                getExternalFilesDir(".temp").getAbsolutePath()
                        + "/"
                        + FileNameUtils.buildFileName(bookId)
                        + ".ttf"
        );

        if (!saveStreamToFile(pdfFile, body.byteStream())) {
            showError(" \u0644\u0637\u0641\u0627 \u0645\u062c\u062f\u062f \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.");
            return;
        }

        // Must be cleared before the call below, or openPdfIfDownloaded would delete the new file
        // and download it again.
        needsUpdate = false;

        presenter.saveBookVersion(
                AppSession.userId,
                bookId,
                DefaultValues.bookVersion
        );

        openPdfIfDownloaded();
    }

    /**
     * Same pattern as the basket results: reload on success, re-enable the button always.
     */
    @Override
    public void showMyLibraryResult(boolean success) {
        if (success) {
            presenter.loadBookInfo(
                    bookId,
                    AppSession.userId
            );
        }

        basketButton.setEnabled(true);
    }

    /**
     * Changes visibility only when it differs from the current state.
     */
    @Override
    public void hideProgress() {
        if (downloadingView.getVisibility() != View.GONE) {
            downloadingView.setVisibility(View.GONE);
        }
    }

    /**
     * A null list is ignored; "see all" is shown only for a non-empty list and is never hidden
     * here.
     */
    @Override
    public void showComments(List<CommentModel> comments) {

        if (comments == null) return;

        if (comments.size() != 0) {
            allCommentTextView.setVisibility(View.VISIBLE);
        }

        commentAdapter = new CommentAdapter(
                comments,
                "book_info",
                new CommentAdapter.CommentActionListener() {
                    @Override
                    public void onCommentLike(String commentId) {
                        presenter.likeComment(AppSession.userId, commentId);
                    }

                    @Override
                    public void onCommentReply() {
                        openCommentsOrWarn();
                    }

                    @Override
                    public void onReplyLike(String replyId) { }
                }
        );

        commentRecyclerView.setAdapter(commentAdapter);

        // The reverseLayout flag set to true stacks the items from the bottom of the list upward.
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(
                        this,
                        RecyclerView.VERTICAL,
                        true
                );

        commentRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * On success the form is cleared and comments reloaded; on failure the typed text and rating
     * stay in place.
     */
    @Override
    public void showRatingResult(boolean success) {

        if (success) {

            commentEditText.setText("");
            bookRatingBar.setRating(0);

            presenter.loadComments(
                    AppSession.userId,
                    bookId,
                    "book_info"
            );
        }
    }

    /**
     * Copies the profile into AppSession before starting EditActivity; a null model opens nothing.
     */
    @Override
    public void showProfile(ProfileModel model) {

        if (model != null) {

            AppSession.userName = model.getUsername();
            AppSession.nickName = model.getUserNickName();
            AppSession.gender = model.getUserGender();
            AppSession.email = model.getUserEmail();
            AppSession.birthDate = model.getUserAge();

            editLauncher.launch(
                    new Intent(
                            this,
                            EditActivity.class
                    )
            );
        }
    }

    /**
     * Changes visibility only when it differs from the current state.
     */
    @Override
    public void showProgress() {
        if (downloadingView.getVisibility() != View.VISIBLE) {
           downloadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showCommentLikeResult(boolean success) {
        Log.d("BookInfoActivity", "success like : " + success);
    }

    /**
     * Re-enabling here is what releases the show button after a failed pdf-info request or a
     * failed download.
     */
    @Override
    public void showError(String message) {

        Snackbar.make(
                findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_SHORT
        ).show();

        if (!showBookButton.isEnabled()) {
            showBookButton.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * bindViews, then initBookId, then refreshBookData: views first, presenter before the first
     * requests, listeners last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_book);

        bindViews();
        initBookId();
        setupCommentEditText();

        refreshBookData();

        setupListeners();
    }

    /**
     * Raised here so a download that finishes in the background does not open the viewer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Lowered here so taps after returning to the screen open the viewer again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    /**
     * A null response only releases the show button; otherwise the pdf fields are stored before
     * openPdfIfDownloaded reads them.
     */
    @Override
    public void showPdfInfo(PdfInfoModel pdfInfo) {

        if (pdfInfo != null) {

            bindPdfInfo(pdfInfo);

            openPdfIfDownloaded();

        } else {
            showBookButton.setEnabled(true);
        }
    }

    /**
     * A tapped recommended book opens a new instance of this screen for that id.
     */
    @Override
    public void showBooks(List<BookModel> books) {

        recommendedAdapter = new BookAdapter(
                identifier -> openBookById(identifier),
                books
        );

        recommendedRecyclerView.setAdapter(recommendedAdapter);

        recommendedRecyclerView.setLayoutManager(
                new LinearLayoutManager(
                        this,
                        RecyclerView.HORIZONTAL,
                        true
                )
        );
    }

    /**
     * A null model leaves the screen as it is; bindBookInfo must come before bindBookDetails and
     * setupViewPager, which read the fields it sets.
     */
    @Override
    public void showBookInfo(BookInfoModel bookInfo) {

        if (bookInfo != null) {

            setCommentLayoutVisible(
                    bookInfo.getUserBookRate()
            );

            updateCommentButton(
                    bookInfo.getValidUsername()
            );

            bindBookInfo(bookInfo);

            bindBookDetails(
                    bookInfo.getCategoryName()
            );

            setupViewPager();
        }
    }

    /**
     * state is a View visibility constant passed straight to the progress bar.
     */
    @Override
    public void setProgressVisibility(int state) {
        progressBar.setVisibility(state);
    }
}
