/*
 * Shows one message thread and lets the user post a reply, acting as the view for a presenter that
 * does the fetching and sending. onCreate binds views, attaches the presenter, shows the title
 * from the launching intent, wires clicks and only then requests the thread, so the presenter
 * exists before any request. The thread and user are taken from AppSession's messageGroupId and
 * userId, which must be set before this screen starts. Presenter callbacks either fill or extend
 * the list, clear the input after a send, or show a snackbar. The send button is disabled while a
 * send is in flight and re-enabled on either outcome.
 */
package com.selveno.baghstore.MessageDetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppSession;

import app.messagedetail.MessageDetailsPresenter;
import app.messagedetail.MessageDetailsView;
import app.messagedetail.MessageInfoPresenter;

import com.example.baghstore.R;
import com.selveno.baghstore.Models.MessageInfoModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import ui.adapters.MessageDetailsAdapter;

import java.util.List;

public class MessageDetailsActivity extends AppCompatActivity implements MessageDetailsView {
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Stays null until the first showMessageInfo call, which is how that method tells the first
     * load from later refreshes.
     */
    MessageDetailsAdapter adapter;
    /**
     * title comes from the intent extras and may stay null, in which case the layout's own title
     * text is kept.
     */
    private String answerText, title;
    private EditText answerInput;
    private FloatingActionButton sendButton;
    private ImageView backButton;
    private TextView titleView;
    private MessageDetailsPresenter presenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);
        bindViews();
        initPresenter();
        showTitle();
        setListeners();
        requestNewMessages();
    }

    private void bindViews() {
        progressBar = findViewById(R.id.progressBar);
        backButton = findViewById(R.id.img_back);
        titleView = findViewById(R.id.textView_title);
        recyclerView = findViewById(R.id.recycler_message_details);
        sendButton = findViewById(R.id.btn_send_answer);
        answerInput = findViewById(R.id.edt_answer);
    }

    /**
     * Empty input only marks the field with an error and sends nothing. Otherwise the button is
     * disabled until showSuccess or showError turns it back on, so one tap cannot queue several
     * sends.
     */
    private void sendAnswer(View v) {
        answerText = answerInput.getText().toString();
        if (answerText.equals("")) {
            answerInput.setError("لطفا جواب خود را بنویسید");
        } else {
            sendButton.setEnabled(false);
            presenter.sendMessage("send_new_message",
                    AppSession.messageGroupId, answerText);
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void setListeners() {
        sendButton.setOnClickListener(this::sendAnswer);
        backButton.setOnClickListener(this::onBackClick);
    }

    private void showTitle() {
        // getExtras is null when the activity was started without extras, so the lookup is
        // guarded.
        if (getIntent().getExtras() != null)
            title = getIntent().getExtras().getString("title");
        if (title != null)
            titleView.setText(title);
    }

    public void initPresenter() {
        presenter = new MessageInfoPresenter();
        presenter.attachView(this);
    }

    @Override
    public void showSuccess(String message) {
        // After a successful send the thread is fetched again, this time with an empty action
        // string rather than the "recieve_message" used at start. The new list arrives in
        // showMessageInfo, which appends the newest message.
        answerInput.setText("");
        presenter.fetchMessageInfoAsync("", AppSession.messageGroupId, AppSession.userId);
        sendButton.setEnabled(true);
    }

    public void requestNewMessages() {
        presenter.fetchMessageInfoAsync("recieve_message",
                AppSession.messageGroupId, AppSession.userId);
    }

    @Override
    public void showMessageInfo(List<MessageInfoModel> messages) {
        // The first delivery builds the adapter on the given list with a vertical, non-reversed
        // layout. Later deliveries go to the else branch and add only the last element.
        if (adapter == null) {
            adapter = new MessageDetailsAdapter(messages);
            recyclerView.setAdapter(adapter);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this,
                    LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            try {
                // Example: a refetched list of 6 messages appends the element at index 5, notifies
                // an insert at position 5 and scrolls there. An empty list makes get(-1) throw,
                // which is caught, and the shown list stays as it was.
                adapter.messages.add(messages.get(messages.size() - 1));
                adapter.notifyItemInserted(messages.size() - 1);
                recyclerView.smoothScrollToPosition(messages.size() - 1);
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
    }

    @Override
    public void showError(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
        // Re-enabled so the user can retry after a failed send.
        sendButton.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // The system back key finishes with RESULT_OK and hasBackPressed set to true. The toolbar
        // back image only calls finish, so the caller gets the default RESULT_CANCELED with no
        // data.
        Intent intent = new Intent();
        intent.putExtra("hasBackPressed", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
