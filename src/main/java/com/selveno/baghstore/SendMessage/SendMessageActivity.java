/*
 * Shows a form where the user picks a subject from a fixed list, types a message and sends both,
 * with the session user id, through the presenter. A watcher shows how many of 700 characters
 * remain. Sending rereads the spinner and the field, and refuses blank text. The presenter reports
 * back through setProgressVisibility, onMessageSent, which shows a toast and closes the screen,
 * and showError, which shows a snackbar.
 */
package com.selveno.baghstore.SendMessage;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.logging.AppSession;

import com.example.baghstore.R;
import com.google.android.material.snackbar.Snackbar;

import sendmessage.SendMessagePresenter;
import sendmessage.SendMessagePresenterImpl;
import sendmessage.SendMessageView;

public class SendMessageActivity extends AppCompatActivity
        implements SendMessageView {

    private ImageView backButton;

    private ProgressBar progressBar;

    private EditText messageInput;
    private TextView counterText;
    private Spinner subjectSpinner;
    private Button sendButton;

    private SendMessagePresenter presenter;

    private String selectedSubject;
    private String messageText;

    /**
     * The position in this array sets the spinner order. The chosen label text itself is sent as
     * the subject.
     */
    private final String[] subjects = {"انتقادات و پیشنهادات","گزارش باگ","پشتیبانی فنی",
            "مشکلات پرداخت","پیشنهاد رمان و کتاب","سایر"};

    private void initViews(){

        progressBar = findViewById(R.id.progressBar);
        backButton = findViewById(R.id.img_back);
        messageInput = findViewById(R.id.edt_message_text);
        sendButton = findViewById(R.id.btn_send_new_message);
        subjectSpinner = findViewById(R.id.sp_subject);
        counterText = findViewById(R.id.textView_counter_character);
    }

    private void initSpinner(){
        // Uses the app's spinner_item layout for the items and a colored popup background.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.spinner_item,subjects);
        subjectSpinner.setPopupBackgroundResource(R.color.colorPrimaryDark);
        subjectSpinner.setAdapter(arrayAdapter);
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Tracks the current choice, though sendMessage reads the spinner again when
                // sending.
                selectedSubject = (String) adapterView.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void onSendClick(View v){
        sendMessage();
    }
    private void onBackClick(View v){
        finish();
    }

    private void setupListeners(){
        sendButton.setOnClickListener(this::onSendClick);
        backButton.setOnClickListener(this::onBackClick);

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // The counter's current text is parsed first. If it is not an integer,
                    // parseInt throws, the catch below runs and the counter stays as it is.
                    int number = Integer.parseInt(counterText.getText().toString());

                    // Only a count of zero or more is replaced. Once the shown value is negative,
                    // for example -3 after 703 characters, it stops updating.
                    if(number >=0){
                        // Remaining characters are 700 minus the length, so 12 typed characters
                        // show 688.
                        counterText.setText(String.valueOf(700 - messageInput.getText().length()));
                    }
                }catch (Exception e){
                    e.getLocalizedMessage();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    public void initPresenter() {
        presenter = new SendMessagePresenterImpl();
        presenter.attachView(this);
    }

    @Override
    public void onMessageSent(String message) {
        Toast.makeText(SendMessageActivity.this,message,Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void showError(String error) {

        // android.R.id.content is the activity's content root, so the snackbar attaches to the
        // whole screen.
        Snackbar.make(findViewById(android.R.id.content), error, Snackbar.LENGTH_SHORT)
                .show();
    }

    public void sendMessage(){

        messageText = messageInput.getText().toString();
        // Reading the spinner at send time picks up the current choice even if the listener has
        // not run.
        selectedSubject = subjectSpinner.getSelectedItem().toString();

        // trim makes whitespace-only text count as empty. The error is shown on the field and no
        // request is made.
        if(messageText.trim().isEmpty()) messageInput.setError("مقداری را وارد کنید");
        else
            presenter.sendNewMessage("create_new_group", AppSession.userId,selectedSubject,   messageText);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);

        initViews();
        initPresenter();
        setupListeners();
        initSpinner();
    }

    @Override
    public void setProgressVisibility(int visibility) {

        // Expects one of View's visibility constants from the presenter.
        progressBar.setVisibility(visibility);
    }
}
