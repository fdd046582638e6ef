/*
 * Shows every comment for one book and lets the user post a rated comment, reply to a comment,
 * sort the list and like entries. onCreate finds the views, reads the book id from the launching
 * intent, attaches a CommentPresenter and asks it for comments; the presenter answers through the
 * CommentView callbacks below, which fill the list or show results. Reply mode starts when a
 * HINT_REPLY local broadcast arrives while the screen is resumed: the hint changes, the rating bar
 * hides and input is capped at 300 characters. The close icon or a successful reply switches back
 * to comment mode with its 1200 cap. Leaving the screen returns whether any comment like was sent.
 */
package com.selveno.baghstore.AllComment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppSession;
import app.logging.IntentKey;
import common.RecyclerTracker;
import app.comment.CommentPresenter;
import app.comment.CommentView;
import ui.adapters.CommentAdapter;

import com.example.baghstore.R;
import com.selveno.baghstore.Models.CommentModel;
import com.google.android.material.snackbar.Snackbar;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

/**
 * Implements CommentView so the presenter can push results here, and CommentActionListener so the
 * adapter can forward like taps on rows.
 */
public final class CommentsActivity extends AppCompatActivity implements CommentView , CommentAdapter.CommentActionListener {
    private CommentPresenter presenter;
    //  ویجت ها
    private EditText editTextComment;
    private Button buttonPostComment;
    private RatingBar rateBook;
    private RecyclerView recyclerViewAllComment;
    private ImageView imageViewCloseReply;
    private TextView textViewCounterCharacter;
    private ImageView imgBack;
    private ProgressBar progressBar;
    private ImageView imageViewBooksFilter;

    /**
     * Rebuilt from scratch on each showComments call and each sort choice, so it only ever holds
     * the latest list handed to setupRecyclerView.
     */
    private CommentAdapter adapter;

    //   attr
    private String bookId;
    //  اگر وضعیت لایک کامنتی در این صفحه تغییر کرده باشد
    //  هنگام بازگشت به صفحه قبل ارسال می شود
    private boolean changedLike;
    /**
     * Starts empty, so sorting before the first load shows an empty list. Sorts read this field
     * and never write it, so each sort starts again from the order the presenter delivered.
     */
    private List<CommentModel> commentList = CollectionsKt.emptyList();
    /**
     * 1200 in comment mode, 300 in reply mode.
     */
    private int maxLength = 1200;
    /**
     * Set by hintReceiver from the broadcast's comment_id extra and sent with sendReply; it stays
     * empty until a reply is started.
     */
    private String replyCommentId = "";

    /**
     * Must run right after setContentView; every other setup step and listener uses these fields,
     * which are null until then.
     */
    private void findViews(){
        //  ProgressBar
        progressBar = findViewById(R.id.progressBar);

        //  Toolbar
        textViewCounterCharacter= findViewById(R.id.textView_counter_character);
        imgBack= findViewById(R.id.img_back);
        imageViewCloseReply= findViewById(R.id.img_close_reply);

        //  EditText & Button
        buttonPostComment= findViewById(R.id.btn_post_comment);
        editTextComment= findViewById(R.id.editText_comment);
        rateBook= findViewById(R.id.rate_book);

        // RecyclerView
        recyclerViewAllComment= findViewById(R.id.recycler_all_comment);

        imageViewBooksFilter= findViewById(R.id.image_filter_books);
    }

    public void initPresenter(){
        // Falls back to "0" when the extras lack the BOOK_ID key.
        bookId=getIntent().getExtras()
                .getString(IntentKey.BOOK_ID.name(),"0");
        presenter = new CommentPresenter();
        // Attaching before loadComments is required so the presenter has a view to deliver results
        // to.
        presenter.attachView(this);
    }

    private void setupEditTextScroll() {
        editTextComment.setMovementMethod(new ScrollingMovementMethod());

        // Stops the parent from intercepting the gesture so a drag inside a long comment scrolls
        // its text instead of the page; returning false lets the EditText still handle the touch
        // itself (focus, cursor).
        editTextComment.setOnTouchListener((v, event) -> {
            // Allow scrolling
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        });

    }

    /**
     * Restores the comment-mode cap; the input filter and the counter change together so the
     * counter shows the full allowance of 1200.
     */
    private void resetMaxLength(){
        maxLength=1200;
        setMaxLength(maxLength);
        textViewCounterCharacter.setText(String.valueOf(maxLength));
    }

    private void showRateBar(){
        imageViewCloseReply.setVisibility(View.GONE);
        rateBook.setVisibility(View.VISIBLE);
    }

    /**
     * The hint is also state: the post button treats any hint containing the reply word as reply
     * mode, so this hint puts it back in comment mode. Clearing the text also fires the counter
     * update.
     */
    private void resetHint(){
        editTextComment.setHint("نظر خود را وارد کنید");
        editTextComment.setText("");
    }

    // Filter menu
    private void showFilterMenu(View v) {
        PopupMenu popup = new PopupMenu(this,v);
        popup.inflate(R.menu.menu_filter_comments);
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId())   {
                case R.id.item_sort_most_like :{
                    // Passes o2 before o1, so the order is descending by like count: likes 3, 10,
                    // 7 become 10, 7, 3. The sorted copy goes only to a new adapter.
                    setupRecyclerView(CollectionsKt.sortedWith(
                            this.commentList, new Comparator<CommentModel>() {
                                @Override
                                public int compare(CommentModel o1, CommentModel o2) {
                                    int likes2 = o2.getCountLike();
                                    int likes1 = o1.getCountLike();
                                    return ComparisonsKt.compareValues(likes2, likes1);
                                }
                            }));
                    break;
                }
                case R.id.item_sort_lowest_rate  :{
                    // Ascending by rating: o1 before o2, so ratings 4.5, 2, 3 become 2, 3, 4.5.
                    setupRecyclerView(CollectionsKt.sortedWith(
                            this.commentList,
                            new Comparator<CommentModel>() {
                                @Override
                                public final int compare(CommentModel o1, CommentModel o2) {
                                    float rate1 = o1.getComment_rate();
                                    float rate2 = o2.getComment_rate();
                                    return ComparisonsKt.compareValues(rate1, rate2);
                                }
                            }
                    ));
                    break;
                }
                case R.id.item_sort_most_rate:{
                    // Descending by rating, mirroring the case above by swapping the arguments.
                    setupRecyclerView(CollectionsKt.sortedWith(
                            this.commentList,
                            new Comparator<CommentModel>() {
                                @Override
                                public final int compare(CommentModel o1, CommentModel o2) {
                                    float rate2 = o2.getComment_rate();
                                    float rate1 = o1.getComment_rate();
                                    return ComparisonsKt.compareValues(rate2, rate1);
                                }
                            }
                    ));
                    break;
                }
                case R.id.item_sort_newest   :{
                    // Dates are compared as plain strings, so the order is descending
                    // lexicographic order of the date text.
                    setupRecyclerView(CollectionsKt.sortedWith(
                            this.commentList,
                            new Comparator<CommentModel>() {
                                @Override
                                public final int compare(CommentModel o1, CommentModel o2) {
                                    String date2 = o2.getComment_date();
                                    String date1 = o1.getComment_date();
                                    return ComparisonsKt.compareValues(date2, date1);
                                }
                            }
                    ));
                    break;
                }
                default:{
                    // Returning false for an unknown item leaves the click unconsumed; the handled
                    // cases fall through to return true.
                    return false;
                }
            }
            return true;
        });
        popup.show();
    }

    // Recycler View
    private void setupRecyclerView(List<CommentModel> commentModelList){
        // The "all" mode string matches the one sent to the presenter in loadComments. A new
        // adapter and layout manager are set on each call, so the list returns to its top after a
        // reload or a sort.
        adapter  = new CommentAdapter(commentModelList ,"all", this);
        recyclerViewAllComment.setAdapter(adapter);
        recyclerViewAllComment.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        RecyclerTracker.instance.track(recyclerViewAllComment);
        recyclerViewAllComment.setItemAnimator(new DefaultItemAnimator());

    }

    // set Listener Char
    private void setListeners(){
        editTextComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                try {
                    // Updates only while the counter text parses as a number of zero or more; the
                    // shown value is maxLength minus the current length, e.g. 300 - 45 = 255 in
                    // reply mode. A parse failure is caught and ignored.
                    if (Integer.parseInt(textViewCounterCharacter.getText().toString()) >= 0) {
                        textViewCounterCharacter.setText(
                                String.valueOf(maxLength - editTextComment.getText().length()));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        buttonPostComment.setOnClickListener(v->{
            // اگر هینت مخصوص ریپلی بود
            String comment= editTextComment.getText().toString().trim();
            // Reply mode is recognised by the reply prefix that hintReceiver writes into the hint,
            // not by a separate flag.
            if (editTextComment.getHint().toString().contains("پاسخ")){
                if (comment.equals("")){
                    editTextComment.setError("لطفا نظر خود را بنویسید");
                }else {
                    presenter.
                            sendReply(AppSession.userId,replyCommentId, comment);
                }
            }else {
                // A rating of 0 means none was chosen. A comment needs both text and a rating,
                // while a reply needs only text.
                float commentRate= rateBook.getRating();
                if (comment.equals("")){
                    editTextComment.setError("لطفا نظر خود را بنویسید");
                }else {
                    if (commentRate==0){
                        Snackbar.make(findViewById(
                                        android.R.id.content), "امتیاز مورد نظر خود را وارد کنید", Snackbar.LENGTH_SHORT)
                                .show();
                    }else{
                        presenter.
                                sendComment(bookId,AppSession.userId,commentRate, comment);
                    }
                }
            }
        });

        // Returns to comment mode: default hint with cleared text, rating bar visible, close icon
        // hidden, 1200 cap.
        imageViewCloseReply.setOnClickListener(v->{
            resetHint();
            showRateBar();
            resetMaxLength();
        });

        imageViewBooksFilter.setOnClickListener(v-> {
            if (v!=null) showFilterMenu(v);
        });

        // Routed through onBackPressed so the changed_like result is set before finishing.
        imgBack.setOnClickListener (v->  this.onBackPressed() );
    }

    public void loadComments(){
        // Results come back asynchronously through showComments and setProgressVisibility.
        presenter.loadComments(AppSession.userId,bookId,"all");
    }

    /**
     * Replaces every input filter on the field with a single length filter of the given size.
     */
    public void setMaxLength(int maxLength){
        InputFilter[] lengthFilter = new InputFilter[]{new InputFilter.LengthFilter(maxLength) };
        editTextComment.setFilters(lengthFilter);
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Override
    public void showComments(List<CommentModel> modelCommentList) {
        // Kept unsorted so later sort choices work from the delivered order.
        commentList=modelCommentList;
        setupRecyclerView(modelCommentList);
    }

    @Override
    public void showResponseSendComment(boolean bool) {
        // On success only the input and rating are cleared; the list is not reloaded, because the
        // message says the comment appears after approval.
        if (bool){
            showMessage(" از نظر شما ممنونیم. نظر شما بعد از بررسی وتایید قابل مشاهده است.");
            editTextComment.setText("");
            rateBook.setRating(0);
        }else {
            showError("نظر شما ثبت نشد. حداکثر، مجاز به ارسال ۵ نظر به هر کتاب می باشید!");
        }
    }

    @Override
    public void onCommentReply() { }

    @Override
    public void showResponseLikeComment(boolean bool) {
           Log.d("TAG_Comments" , "showResponseLikeComment: " + bool);
    }

    @Override
    public void showResponseLikeReply(boolean bool) {
        Log.d("TAG_Comments" , "showResponseLikeReply : " + bool);
    }

    @Override
    public void showMessage(String msg) {
        Snackbar.make(findViewById(
                android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showError(String message) {
        Snackbar.make(findViewById(
                android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showResponseSendReply(boolean success) {
        if (success){
            // Performs the same return to comment mode as the close icon (hint, rating bar, 1200
            // cap), inline.
            imageViewCloseReply.setVisibility(View.GONE);
            editTextComment.setText("");
            editTextComment.setHint("نظر خود را وارد کنید");
            rateBook.setVisibility(View.VISIBLE);
            maxLength=1200;
            setMaxLength(maxLength);
            textViewCounterCharacter.setText(String.valueOf(maxLength));
        }else {
            Snackbar.make(findViewById(
                            android.R.id.content),"تعداد ارسال بیش از حد مجاز شده!", Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCommentLike(String commentId) {
        // The flag is set when the request is made, before and regardless of the presenter's
        // answer.
        presenter.likeComment(AppSession.userId,commentId);
        changedLike = true;
    }

    @Override
    public void onReplyLike(String replyId) {
            // Reply likes never set changedLike, so they are not reported to the previous screen.
            presenter.likeReply(AppSession.userId,replyId);
    }

    // hint for reply comment
    private BroadcastReceiver hintReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String hint;
            // Acts only on the HINT_REPLY action; an empty hint extra is replaced with the default
            // anonymous name.
            if (IntentKey.HINT_REPLY.name().equals(intent.getAction())) {
                if(intent.getExtras() != null) {
                    hint = intent.getExtras().getString("hint");
                    if ("".equals(hint))
                        hint = "ناشناس";
                    replyCommentId=intent.getExtras().getString("comment_id");
                    editTextComment.setHint("پاسخ به " + hint );
                    if (rateBook.getVisibility() == View.VISIBLE){
                        rateBook.setVisibility(View.GONE);
                    }
                    // The cap switches only when the close icon is hidden, i.e. on first entry
                    // into reply mode; a second reply broadcast while already replying changes the
                    // target and hint but keeps the 300 cap.
                    if (imageViewCloseReply.getVisibility() == View.GONE){
                        imageViewCloseReply.setVisibility(View.VISIBLE);
                        maxLength=300;
                        setMaxLength(maxLength);
                        textViewCounterCharacter.setText(String.valueOf(maxLength));
                    }
                }
                // Runs whenever the action matches, even when the intent carries no extras.
                touchEditText();
            }
        }
    };

    // Simulates a tap on the comment field
    private void touchEditText() {
        // A synthetic down then up at (0,0) makes the field react as if tapped, the same way the
        // user would focus it.
        editTextComment.
                dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0, 0, 0));
        editTextComment.
                dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0, 0, 0));
    }

    // Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_comment);
        // Order matters: the views must exist before the presenter and listeners use them, and the
        // presenter must be attached before loadComments.
        findViews();
        initPresenter();
        setupEditTextScroll();
        loadComments();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so reply broadcasts are handled only while
        // this screen is in the foreground; the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(hintReceiver,
                new IntentFilter(IntentKey.HINT_REPLY.name()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hintReceiver);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Always finishes with RESULT_OK; the extra is false unless a comment like was sent during
        // this visit.
        intent.putExtra("changed_like", changedLike);
        setResult(RESULT_OK, intent);
        finish();
    }

}
