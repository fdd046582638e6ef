/*
 * Runs a search screen that waits until typing pauses, then asks the presenter for writers or
 * books depending on the category passed in the launching intent. Each edit to the search field
 * clears the current results, shows the progress bar and restarts a one-second timer. Only the
 * timer's finish starts a search. The presenter calls back through showWriters or showBooks, which
 * build a new adapter, fade the rows in, hide the progress bar and show the not-found text when
 * the list is empty. onCreate must find the views and attach the presenter before the watcher and
 * listeners can use them.
 */
package com.selveno.baghstore.Search;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppSession;
import app.logging.IntentKey;

import com.example.baghstore.R;
import com.selveno.baghstore.BookInfo.BookInfoActivity;
import com.selveno.baghstore.Models.BookMainModel;
import com.selveno.baghstore.Models.WriterModel;
import com.selveno.baghstore.WriterDetails.WriterDetailsActivity;

import search.SearchPresenter;
import search.SearchView;

import adapters.BookAdapter;
import adapters.WriterAdapter;

import java.util.List;

public class SearchActivity extends AppCompatActivity implements SearchView {

    private ImageView backButton;
    /**
     * The timer reads this field when it finishes, so the query is the text present at that
     * moment, not the text of the edit that started the timer.
     */
    EditText searchInput;

    private ProgressBar progressBar;
    private TextView notFoundText;

    private RecyclerView recyclerView;
    private BookAdapter bookAdapter;
    private WriterAdapter writerAdapter;

    /**
     * Null when the intent has no extras or no "searchable_category" key, and then a finishing
     * timer starts no search.
     */
    private String searchCategory;
    SearchPresenter presenter;

    private void initViews(){
        searchInput = findViewById(R.id.edt_search);

        recyclerView = findViewById(R.id.recycler_search);

        progressBar = findViewById(R.id.progress_search);
        progressBar.setVisibility(View.INVISIBLE);
        notFoundText = findViewById(R.id.txt_not_found);
        notFoundText.setVisibility(View.INVISIBLE);

        backButton = findViewById(R.id.img_back);
    }

    private void readIntentExtras(){

        Bundle extras = getIntent().getExtras();

        if(extras != null){
            // getString returns null if the key is absent, which leaves the category null.
            searchCategory = extras.getString("searchable_category");
        }
    }
    // runs the search once typing has paused for a second
    final CountDownTimer searchTimer =new CountDownTimer(1000, 1000) {
        // The interval equals the total time, so onFinish is the only callback that does any work.
        @Override
        public void onTick(long l) {}

        @Override
        public void onFinish() {
            if(searchCategory != null){
                // Only the exact value "writer" selects the writer search, which also sends the
                // session user id. Any other non-null category goes to the book search unchanged.
                if (searchCategory.equals("writer")) {
                    presenter.searchWriters(searchInput.getText().toString(), AppSession.userId);
                }
                else {
                    presenter.searchBooks(searchInput.getText().toString(),searchCategory);
                }
            }
        }
    };
    private void onBackClick(View v){
        finish();
    }

    private void openBookInfo(String bookId){

        Intent intent = new Intent(this, BookInfoActivity.class);
        // The key is the enum constant's name, so BookInfoActivity has to read the id with the
        // same IntentKey constant.
        intent.putExtra(IntentKey.BOOK_ID.name(), bookId);
        startActivity(intent);
    }

    private void setupListeners(){

        backButton.setOnClickListener(this::onBackClick);
    }

    private void requestSearchFocus(){

        searchInput.requestFocus();

        // show keyboard
        Window window = getWindow();
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard when the window takes focus, and the
        // focused field lets the user type straight away.
        window.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Waits for the next pre-draw, when the new adapter's rows are laid out, and removes the
     * listener first so the fade runs once per call. Only attached children, the rows on screen,
     * get the fade. Each one goes from transparent to opaque over 300 ms, staggered by 50 ms per
     * position. For example, child i=3 starts after 150 ms.
     */
    private void animateItems(RecyclerView recyclerView){

        recyclerView.getViewTreeObserver().addOnPreDrawListener(

                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {

                        recyclerView.getViewTreeObserver()
                                .removeOnPreDrawListener(this);

                        for(int i =0;i<recyclerView.getChildCount();i++){
                            View v = recyclerView.getChildAt(i);
                            v.setAlpha(0.0f);
                            v.animate()
                                    .alpha(1.0f)
                                    .setDuration(300)
                                    .setStartDelay(i*50)
                                    .start();
                        }

                        // Returning true lets this frame draw, with the rows already set to alpha
                        // 0.
                        return true;
                    }
                }
        );
    }

    public void initPresenter() {
        presenter = new SearchPresenterImpl();
        presenter.attachView(this);
    }

    @Override
    public void showWriters(List<WriterModel> writerModels) {
        // A new adapter is built for every result. A writer tap opens details keyed by name under
        // "author_name", and a like tap sends the session user id and writer id to the presenter.
        writerAdapter =  new WriterAdapter(new WriterAdapter.WriterListener() {
            @Override
            public void onWriterClick(String name) {
                // open writer details
                Intent i = new Intent(SearchActivity.this, WriterDetailsActivity.class);
                i.putExtra("author_name",name);
                startActivity(i);
            }

            @Override
            public void onLikeClick(int writerId) {
                presenter.likeWriter(AppSession.userId,writerId);
            }
        },writerModels);
        recyclerView.setAdapter(writerAdapter);

        // The layout manager is also replaced on every result.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        animateItems(recyclerView);

        progressBar.setVisibility(View.INVISIBLE);
        // The not-found text is only ever shown here. For a non-empty list it stays hidden,
        // because afterTextChanged hid it before the search.
        if(writerModels.size() == 0) notFoundText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBooks(List<BookMainModel> bookModels) {
        bookAdapter = new BookAdapter(this::openBookInfo,bookModels);
        recyclerView.setAdapter(bookAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        animateItems(recyclerView);
        progressBar.setVisibility(View.INVISIBLE);
        if(bookModels.size() == 0) notFoundText.setVisibility(View.VISIBLE);

    }

    public void setupSearchWatcher(){

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Hides both indicators as soon as the field becomes empty. afterTextChanged then
                // clears the list for the same case.
                if(searchInput.getText().toString().length() == 0) {
                    notFoundText.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Cancelling before starting restarts the countdown on each edit. If "abc" is
                // typed with gaps under one second, only one search runs, one second after the
                // "c".
                if(searchTimer != null) searchTimer.cancel();
                if(searchInput.getText().toString().length() == 0) {
                    // Removing the adapter clears the previous results while the field is empty or
                    // a new search is pending.
                    recyclerView.setAdapter(null);
                    notFoundText.setVisibility(View.INVISIBLE);
                }
                else {
                    // show progress indicator
                    recyclerView.setAdapter(null);
                    progressBar.setVisibility(View.VISIBLE);
                    notFoundText.setVisibility(View.INVISIBLE);
                    if(searchTimer != null) searchTimer.start();

                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The order matters: views are needed by the watcher and listeners, and the presenter must
        // be attached before a timer can call it.
        initViews();
        initPresenter();
        readIntentExtras();
        setupSearchWatcher();
        setupListeners();
        requestSearchFocus();
    }
}
