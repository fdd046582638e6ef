/*
 * Shows the messages and notices for AppSession.userId in two tab-switched lists that a
 * MessagePresenter fills through the MessageView callbacks. onCreate binds the views, attaches the
 * presenter, shows count badges from the launching intent, requests both lists and then wires the
 * tab, back and send clicks. onRestart requests both lists again, so coming back from another
 * screen refreshes them. Tapping a message opens its details by title, and going back returns
 * RESULT_OK to the caller.
 */
package com.selveno.baghstore.Message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.baghstore.R;
import com.selveno.baghstore.MessageDetails.MessageDetailsActivity;
import com.selveno.baghstore.Models.MessageModel;
import com.selveno.baghstore.Models.NoticeModel;
import com.selveno.baghstore.SendMessage.SendMessageActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import app.logging.AppSession;
import app.messages.MessagePresenter;
import app.messages.MessagePresenterImpl;
import messages.MessageView;
import adapters.MessageAdapter;
import adapters.NoticeAdapter;

import java.util.List;

public class MessageActivity extends AppCompatActivity implements MessageView {

    private MessageAdapter messageAdapter;
    private NoticeAdapter noticeAdapter;
    private RecyclerView messageRecycler;
    private RecyclerView noticeRecycler;
    private ProgressBar progressBar;
    private FloatingActionButton sendButton;
    private ImageView backImage;
    private ConstraintLayout noticeLayout;
    private TextView noticeTabText;
    private ConstraintLayout messageLayout;
    private TextView messageTabText;
    private TextView noticeCountText;
    private TextView messageCountText;
    private ConstraintLayout emptyLayout;
    private MessagePresenter presenter;

    /**
     * Highlights the messages tab with the primary dark tint and white text while the notices tab
     * gets the plain background and text color; selectNoticeTab below is its exact mirror.
     */
    private void selectMessageTab() {
        noticeLayout.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.background_main_layouts));
        messageLayout.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorPrimaryDark));
        noticeTabText.setTextColor(ContextCompat.getColor(this, R.color.text_color));
        messageTabText.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    private void selectNoticeTab() {
        noticeLayout.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorPrimaryDark));
        messageLayout.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.background_main_layouts));
        noticeTabText.setTextColor(ContextCompat.getColor(this, R.color.white));
        messageTabText.setTextColor(ContextCompat.getColor(this, R.color.text_color));
    }

    /**
     * Every view field is assigned here, so this must run before any other method touches them.
     */
    private void bindViews() {
        emptyLayout = findViewById(R.id.layout_empty_messages);
        progressBar = findViewById(R.id.progressBar);
        messageCountText = findViewById(R.id.textView_number_message);
        noticeCountText = findViewById(R.id.textView_number_notice);
        messageTabText = findViewById(R.id.textView_message);
        noticeTabText = findViewById(R.id.textView_notice);
        messageLayout = findViewById(R.id.layout_message);
        noticeLayout = findViewById(R.id.layout_notice);
        backImage = findViewById(R.id.img_back);
        messageRecycler = findViewById(R.id.recycler_message);
        noticeRecycler = findViewById(R.id.recycler_notice);
        sendButton = findViewById(R.id.floatingButton_message);
    }

    private void onBackClick(final View view) {
        onBackPressed();
    }

    private void onSendClick(final View view) {
        startActivity(new Intent(this, SendMessageActivity.class));
    }

    /**
     * Only the two lists' visibility is swapped and the adapters stay as they are; the send button
     * is shown only on the messages tab.
     */
    private void onNoticeTabClick(final View view) {
        selectNoticeTab();
        noticeRecycler.setVisibility(View.VISIBLE);
        messageRecycler.setVisibility(View.INVISIBLE);
        sendButton.setVisibility(View.GONE);
    }

    private void onMessageTabClick(final View view) {
        selectMessageTab();
        // Records in the shared session that the messages tab has been opened; nothing in this
        // class resets it.
        AppSession.messagesOpened = true;
        noticeRecycler.setVisibility(View.INVISIBLE);
        messageRecycler.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * Given to MessageAdapter as its callback; only the title string reaches the details screen,
     * under the "title" extra.
     */
    private void openMessageDetails(final String title) {
        final Intent intent = new Intent(this, MessageDetailsActivity.class);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    private void setClickListeners() {
        backImage.setOnClickListener(this::onBackClick);
        sendButton.setOnClickListener(this::onSendClick);
        noticeLayout.setOnClickListener(this::onNoticeTabClick);
        messageLayout.setOnClickListener(this::onMessageTabClick);
    }

    private void applyIntentCounts() {

        // Bundle.getInt returns 0 for a missing key, so an absent count and a count of 0 both
        // leave that badge as the layout defines it. For example, extras notice=3 and message=0
        // show "3" on the notice badge only.
        if (getIntent().getExtras() != null) {

            final Bundle extras = getIntent().getExtras();
            final int noticeCount = extras.getInt("notice");
            final int messageCount = extras.getInt("message");

            if (noticeCount != 0) {
                noticeCountText.setVisibility(View.VISIBLE);
                noticeCountText.setText(String.valueOf(noticeCount));
            }

            if (messageCount != 0) {
                messageCountText.setVisibility(View.VISIBLE);
                messageCountText.setText(String.valueOf(messageCount));
            }
        }
    }

    private void showEmptyLayout() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    public void initPresenter() {
        presenter = new MessagePresenterImpl();
        // Attaching the view before refreshData is what lets the presenter deliver results to the
        // callbacks below.
        presenter.attachView(this);
    }

    @Override
    public void showError(String message) {
        Snackbar.make(findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_SHORT)
                .show();
    }

    @Override
    public void showNotices(final List<NoticeModel> mNoticeModelList) {
        // A null list is ignored and any earlier adapter stays; otherwise each load replaces the
        // adapter and layout manager with new ones.
        if (mNoticeModelList != null) {
            noticeAdapter = new NoticeAdapter(mNoticeModelList);
            noticeRecycler.setAdapter(noticeAdapter);
            final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            noticeRecycler.setLayoutManager(mLinearLayoutManager);
            noticeRecycler.setHasFixedSize(true);
        }
    }

    @Override
    public void onBackPressed() {
        // The caller receives RESULT_OK with hasBackPressed set to true; the back image routes
        // through here as well.
        final Intent intent = new Intent();
        intent.putExtra("hasBackPressed", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        bindViews();
        // The presenter must exist before refreshData, and listeners are attached last, after the
        // first load has been requested.
        initPresenter();
        applyIntentCounts();
        refreshData();
        setClickListeners();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the activity returns from being stopped, for example after SendMessageActivity
        // or MessageDetailsActivity closes, so both lists are fetched again.
        refreshData();
    }

    public void refreshData() {
        // Both requests use the current session id, which MainActivity may have filled from saved
        // preferences.
        presenter.loadMessages(AppSession.userId);
        presenter.loadNotices(AppSession.userId);
    }

    @Override
    public void showMessages(final List<MessageModel> messageModels) {
        // An empty list shows the empty panel but still installs an adapter over it; any other
        // list hides the panel.
        if (messageModels.size() == 0) {
            showEmptyLayout();
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        // messageModels must be non-null, since size() is called on it above; each load builds a
        // fresh adapter wired to openMessageDetails.
        messageAdapter = new MessageAdapter(this::openMessageDetails, messageModels);
        messageRecycler.setAdapter(messageAdapter);
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        messageRecycler.setLayoutManager(mLinearLayoutManager);
        messageRecycler.setHasFixedSize(true);
    }

    @Override
    public void setProgressVisibility(final int visibility) {
        // Applies the visibility constant it receives unchanged, so the presenter alone decides
        // when loading is shown.
        progressBar.setVisibility(visibility);
    }
}
