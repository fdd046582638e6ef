/*
 * Lets the user edit their profile (nickname, username, email, birth date and gender), prefilling
 * the form from the static AppSession fields and sending the edited values through a Presenter.
 * onCreate finds the views, then loadProfile creates the presenter and fills the fields, then
 * setListeners wires the buttons. Tapping OK runs submitForm, which validates the fields in turn
 * and, if all pass, reads the gender, disables OK and calls editProfile. The presenter answers
 * through the ProfileView methods: showEditResult routes to showMessage, which copies the
 * submitted values into AppSession and closes with RESULT_OK, or to showError, which shows a
 * Snackbar and re-enables OK.
 */
package com.selveno.baghstore.EditUser;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.baghstore.R;
import com.google.android.material.snackbar.Snackbar;

import profile.FieldValidator;
import profile.Presenter;
import profile.ProfilePresenter;
import profile.ProfileView;
import app.logging.AppSession;

public class EditActivity extends androidx.appcompat.app.AppCompatActivity implements ProfileView {
    private Button okButton;
    private ImageView backImage;

    private EditText nickNameEdit, userNameEdit, yearEdit, monthEdit, dayEdit, emailEdit;

    private RadioButton menRadio, womenRadio;
    private RadioGroup genderGroup;
    private String birthDate, gender, nickName, userName = "", email;
    private ProgressBar progressBar;

    private Presenter presenter;

    /**
     * Pads a one-character value to two digits unless it already starts with "0": "7" becomes
     * "07", while "0", "12" and "" come back unchanged.
     */
    private String extraZero(String value) {
        if (value.length() != 1 || value.startsWith("0")) {
            return value;
        }
        return "0" + value;
    }

    private void initViews() {
        backImage = findViewById(R.id.img_back);

        nickNameEdit = findViewById(R.id.edt_nick_name);
        userNameEdit = findViewById(R.id.edt_username);
        emailEdit = findViewById(R.id.email);

        menRadio = findViewById(R.id.radio_men);
        womenRadio = findViewById(R.id.radio_women);
        okButton = findViewById(R.id.btn_ok);

        yearEdit = findViewById(R.id.edt_year);
        monthEdit = findViewById(R.id.edt_month);
        dayEdit = findViewById(R.id.edt_day);
        genderGroup = findViewById(R.id.radios);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * When any part is filled in, all three must be non-empty and valid, and the chain
     * short-circuits so only the first failing check marks its field. The year is never padded:
     * year 1402, month 3, day 9 gives "1402-03-09".
     */
    private boolean validateBirthDate(String year, String month, String day) {
        if (year.length() == 0 && month.length() == 0 && day.length() == 0) {
            // an empty birth date is stored as this placeholder
            this.birthDate = "1300-01-01";
            return true;
        }
        FieldValidator dayValidator = new FieldValidator(this.dayEdit);
        FieldValidator monthValidator = new FieldValidator(this.monthEdit);
        FieldValidator yearValidator = new FieldValidator(this.yearEdit);
        if (dayValidator.isEmpty(getString(R.string.still_empty)) || monthValidator.isEmpty(getString(R.string.still_empty)) || yearValidator.isEmpty(getString(R.string.still_empty)) || !dayValidator.isValidDay(getString(R.string.error_incorrect_day)) || !monthValidator.isValidMonth(getString(R.string.error_incorrect_month)) || !yearValidator.isValidYear(getString(R.string.error_incorrect_year))) {
            return false;
        }
        this.birthDate = year + "-" + extraZero(month) + "-" + extraZero(day);
        return true;
    }

    private boolean validateNickName() {
        // The trimmed nickname must be empty or longer than two characters, so one or two
        // characters are rejected. The stored value is not trimmed.
        if (this.nickName.trim().length() == 0 || this.nickName.trim().length() > 2) {
            return true;
        }
        this.nickNameEdit.setError("نام و نام خانوادگی باید بیشتر از دو حرف باشد!");
        return false;
    }

    private boolean validateUserName() {
        FieldValidator fieldValidator = new FieldValidator(this.userNameEdit);
        // The username must be non-empty and pass the FieldValidator's character check.
        return !(fieldValidator.isEmpty(getString(R.string.still_empty)) || fieldValidator.hasInvalidCharacters(getString(R.string.use_validate_characters)));
    }

    private void submitForm(View view) {
        String userId = AppSession.userId;
        String year = this.yearEdit.getText().toString().trim();
        String month = this.monthEdit.getText().toString().trim();
        String day = this.dayEdit.getText().toString().trim();
        this.nickName = this.nickNameEdit.getText().toString();
        this.userName = this.userNameEdit.getText().toString().trim();
        this.email = this.emailEdit.getText().toString();

        // The && chain stops at the first failed check, so only one field is flagged per tap.
        // birthDate is set only once the earlier checks pass, and gender is read only when all
        // four pass.
        if (validateNickName() && validateUserName() && validateEmail() && validateBirthDate(year, month, day)) {
            readGender();
            presenter.editProfile("edit_user_profile", this.userName, userId, this.gender, this.birthDate, this.email, this.nickName);

        }

    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        saveToSession();
        // This path also saves to the session and closes, so it serves only the success case.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showEditResult(String result) {
        // Only the exact strings "true" and "false" have fixed messages; any other result text is
        // shown as the error itself.
        switch (result) {
            case "true":
                showMessage("اطلاعات شما با موفقیت ثبت شد");
                break;
            case "false":
                showError("متاسفانه ثبت اطلاعات ناموفق بود");
                break;
            default:
                showError(result);

        }
    }

    /**
     * Copies the values captured at the last submit, so a later loadProfile shows the saved edits.
     */
    private void saveToSession() {
        AppSession.nickName = nickName;
        AppSession.birthDate = birthDate;
        AppSession.email = email;
        AppSession.gender = gender;
        AppSession.userName = userName;
    }

    public boolean validateEmail() {
        FieldValidator fieldValidator = new FieldValidator(this.emailEdit);
        // isEmpty gets an empty message, so an empty email is accepted; otherwise the address must
        // pass isValidEmail.
        return fieldValidator.isEmpty("") || fieldValidator.isValidEmail(getString(R.string.invalid_email));
    }

    private void setListeners() {
        this.okButton.setOnClickListener(view -> submitForm(view));


        this.backImage.setOnClickListener(view -> onBackClicked(view));


    }

    private void readGender() {
        // If neither radio button is checked, gender becomes the unknown label. OK stays disabled
        // until showError re-enables it, so a second tap can't send another request meanwhile.
        this.gender = getString(this.genderGroup.getCheckedRadioButtonId() == R.id.radio_men ? R.string.gender_man : this.genderGroup.getCheckedRadioButtonId() == R.id.radio_women ? R.string.gender_woman : R.string.gender_unknow);
        this.okButton.setEnabled(false);
    }

    public void loadProfile() {
        // The presenter is created here, before setListeners runs, so submitForm always has one to
        // call.
        presenter = new ProfilePresenter();
        presenter.attachView(this);

        if (!(AppSession.userName == null || AppSession.userName.equals(""))) {
            userNameEdit.setText(AppSession.userName);
        }
        if (!AppSession.nickName.equals("")) {
            nickNameEdit.setText(AppSession.nickName);
        }
        if (!AppSession.email.equals("")) {
            emailEdit.setText(AppSession.email);
        }
        // Expects a "year-month-day" string with three parts from the split; the two placeholder
        // dates and "" leave the date fields blank instead.
        if (!AppSession.birthDate.equals("1300-01-01") && !AppSession.birthDate.equals("") && !AppSession.birthDate.equals("0000-00-00")) {
            String[] birth = AppSession.birthDate.split("-");
            yearEdit.setText(birth[0]);
            monthEdit.setText(birth[1]);
            dayEdit.setText(birth[2]);
        } else {
            dayEdit.setText("");
            monthEdit.setText("");
            yearEdit.setText("");
        }
        // Only these two exact labels select a radio button; any other stored gender leaves both
        // unchecked.
        if (AppSession.gender.equals("مرد")) {
            menRadio.setChecked(true);
        }
        if (AppSession.gender.equals("زن")) {
            womenRadio.setChecked(true);
        }

    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);
        initViews();
        // Order matters: initViews must find the views before loadProfile fills them and
        // setListeners attaches to them.
        loadProfile();
        setListeners();
    }

    @Override
    public void showError(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
        // Re-enables OK after readGender disabled it, so the user can correct the input and submit
        // again.
        this.okButton.setEnabled(true);
    }
}
