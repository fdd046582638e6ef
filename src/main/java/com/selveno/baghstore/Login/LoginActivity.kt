/*
 * Runs a two-step phone login. The user enters a phone number, and a successful signIn result
 * swaps the phone layout for a code-entry layout. The code is then sent through signUp, either
 * typed or pulled from an incoming SMS. The activity is the AuthView that the presenter calls back
 * through showSignInResult, showSignUpResult, showError, showSuccess and setProgressVisibility.
 * The phone and androidId fields are captured only when the phone button is pressed, and both the
 * resend path and the signUp paths reuse them. A successful signUp stores the token in shared
 * preferences and AppSession, then opens MainActivity.
 */
package com.selveno.baghstore.Login

import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import app.logging.AppSession
import utils.show

import auth.AuthPresenter
import auth.AuthPresenterImpl
import auth.AuthView

import com.example.baghstore.R
import com.selveno.baghstore.Main.MainActivity
import com.selveno.baghstore.Models.SignInModel
import com.selveno.baghstore.Models.SignUpModel
import com.selveno.baghstore.Receiver.SmsBroadcastReceiver
import com.google.android.material.snackbar.Snackbar

import com.google.android.gms.auth.api.phone.SmsRetriever

import java.util.regex.Pattern

class LoginActivity : AppCompatActivity(), AuthView {
    /**
     * Holds the last six-digit string taken from an SMS.
     */
    private var code: String = ""
    private lateinit var presenter: AuthPresenter
    private var progressBar: ProgressBar? = null
    private var timerView: TextView? = null
    private var phoneEdit: EditText? = null
    private var passEdit: EditText? = null
    private var resendCodeView: TextView? = null
    private var resetPhoneView: TextView? = null
    private var clearImage: ImageView? = null
    private var phoneLayout: LinearLayout? = null
    private var confirmLayout: LinearLayout? = null
    private var confirmCodeTextView: TextView? = null
    private var phoneOkButton: Button? = null
    private var passOkButton: Button? = null
    private var osVersion: String = ""
    private var device: String? = null
    /**
     * Assigned by startCountdown and cancelled when the user returns to the phone step, after
     * login succeeds, and in onDestroy.
     */
    var timer: CountDownTimer? = null
        private set
    /**
     * Both are built in registerSmsReceiver during onCreate but registered only in onResume, which
     * dereferences the filter with !!, so registerSmsReceiver must run first.
     */
    private var smsBroadcastReceiver: SmsBroadcastReceiver? = null
    private var smsRetrievedFilter: IntentFilter? = null
    /**
     * Set only in the phone button's click handler; until then signIn and signUp would receive
     * null.
     */
    private var phone: String? = null
    private var pass: String? = null
    private var androidId: String? = null
    private var sdk: String? = null
    private var brand: String? = null

    /**
     * The order matters: views are bound before the listeners dereference them with !!, and the
     * presenter is attached before any click can reach it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_2)
        bindViews()
        collectDeviceInfo()
        initPresenter()
        setClickListeners()
        startSmsRetriever()
        registerSmsReceiver()
        setupSignInButton()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 313 with RESULT_OK is handled; its message goes through the same
        // extraction path as the broadcast receiver.
        if (requestCode == 313 && resultCode == RESULT_OK && data != null) {
            val message: String? = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            fillVerificationCode(message)
        }
    }

    private fun bindViews() {
        progressBar = findViewById(R.id.progressBar)
        resetPhoneView = findViewById(R.id.textView_reset_phone_number)
        resendCodeView = findViewById(R.id.textView_resend_code)
        clearImage = findViewById(R.id.img_clear)
        phoneEdit = findViewById(R.id.edt_phone_number)
        phoneOkButton = findViewById(R.id.btn_ok_phone_number)
        passEdit = findViewById(R.id.edt_pass)
        passOkButton = findViewById(R.id.btn_ok_pass)
        timerView = findViewById(R.id.txt_timer)
        phoneLayout = findViewById(R.id.lin_phone)
        confirmLayout = findViewById(R.id.layout_confirm_code)
        confirmCodeTextView = findViewById(R.id.textView_text_send_confirm_code)
    }

    // Pulls the six-digit code out of the message and submits it
    private fun fillVerificationCode(message: String?) {
        val p = Pattern.compile("(|^)\\d{6}")
        val m = p.matcher(message)
        // Only the first match is used. For example, "Your code 482913" yields "482913", which
        // becomes the Int 482913. A message with fewer than six digits in a row is ignored.
        if (m.find()) {
            passEdit!!.setText(m.group(0))
            code = m.group(0)
            // Submits at once, without waiting for the pass button.
            presenter.signUp(
                "sign_up",
                phone,
                code.toInt(),
                androidId
            )
        }
    }

    private fun collectDeviceInfo() {
        device = Build.DEVICE
        sdk = Build.VERSION.SDK_INT.toString()
        brand = Build.BRAND
        // Kernel version from the JVM property, sent with the device data after sign-up.
        osVersion = System.getProperty("os.version")
    }

    private fun hideKeyboard() {
        val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        // Hiding the keyboard needs a focused view's window token; with no focus nothing happens.
        if (currentFocus != null)
            inputManager.hideSoftInputFromWindow(
                currentFocus!!.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )

    }

    private fun setClickListeners() {
        phoneOkButton!!.setOnClickListener {
            hideKeyboard()
            // When offline, only a snackbar is shown and phone and androidId stay unchanged.
            if (isNetworkAvailable()) {
                phone = phoneEdit!!.text.toString()
                androidId = Settings.Secure.getString(
                    contentResolver,
                    Settings.Secure.ANDROID_ID
                )
                if (phone!!.isEmpty()) {
                    phoneEdit!!.error = getString(R.string.enter_your_phone)
                } else {
                    // Only length and prefix are checked here: "09123456789" has 11 characters and
                    // passes, while "9123456789" fails.
                    if (phone!!.length >= 11 && phone!!.startsWith("09")) {
                        // Disabled to stop repeat requests; showSignInResult and showError enable
                        // it again.
                        phoneOkButton!!.isEnabled = false
                        presenter.signIn("sign_in", phone, androidId)
                        // Stays hidden until the countdown and ResendTimer reveal it.
                        resendCodeView!!.visibility = View.INVISIBLE
                    } else
                        phoneEdit!!.error = getString(R.string.enter_your_phone_correctly)
                }
            } else Snackbar.make(
                findViewById(android.R.id.content),
                getString(R.string.connection_error),
                Snackbar.LENGTH_SHORT
            )
                .show()
        }

        clearImage!!.setOnClickListener { phoneEdit!!.setText("") }
        // Resend reuses the stored phone and androidId; a new countdown starts only when
        // showSignInResult reports success.
        resendCodeView!!.setOnClickListener {
            presenter.signIn("sign_in", phone, androidId)
            resendCodeView!!.visibility = View.INVISIBLE
            startSmsRetriever()
        }
        resetPhoneView!!.setOnClickListener { showPhoneStep() }
    }

    private fun startCountdown() {

        // Runs for 120000 ms with a tick each 1000 ms; a tick with 119500 ms left shows 119 by
        // integer division.
        timer = object : CountDownTimer(120000, 1000) {


            override fun onTick(millisUntilFinished: Long) {
                timerView!!.text =
                    (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                // Waits a further 1.5 s before showing resend.
                ResendTimer(this@LoginActivity).start()

            }

        }.start()
    }

    /**
     * Holds the activity explicitly because it is a nested, non-inner class. Its ticks do nothing;
     * only onFinish acts.
     */
    private class ResendTimer(val activity: LoginActivity) : CountDownTimer(1500, 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            activity.resendCodeView!!.visibility = View.VISIBLE
            // Restarts the retriever so an SMS from the resent request can still be caught.
            activity.startSmsRetriever()
        }
    }

    /**
     * Only builds the filter and receiver; registration happens in onResume and unregistration in
     * onStop.
     */
    private fun registerSmsReceiver() {
        smsRetrievedFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        smsBroadcastReceiver = SmsBroadcastReceiver()
        smsBroadcastReceiver!!.listener = object : SmsBroadcastReceiver.SmsListener {
            override fun onSmsReceived(message: String) {
                // Broadcast messages take the same path as onActivityResult, so either source
                // submits the code.
                fillVerificationCode(message)

            }

        }
    }


    private fun showPhoneStep() {
        confirmLayout!!.visibility = View.INVISIBLE
        phoneLayout!!.visibility = View.VISIBLE
        // Cancelling stops onFinish, so resend is not revealed later on the phone step.
        timer!!.cancel()
    }

    override fun showSignUpResult(signUpModel: SignUpModel) {
        if (signUpModel.success) {
            val sharedPref = getSharedPreferences("MySharedPref", MODE_PRIVATE)
            val editor = sharedPref.edit()
            // The token goes into AppSession first, so the stored preference holds the same value.
            AppSession.token = signUpModel.token
            editor.putString("android_id", androidId)
            editor.putString("phone", phone)
            editor.putString("token", AppSession.token)
            editor.apply()
            AppSession.userId = phone
            // The outcome arrives in showSuccess, which only logs it.
            presenter.sendDeviceData(androidId, phone, device, sdk, brand, osVersion)
            // MainActivity opens after a 1.5 s delay; the session flags are set just before.
            object : CountDownTimer(1500, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    val intent = Intent(this@LoginActivity, MainActivity::class.java)
                    AppSession.isLoggedIn = true
                    AppSession.isMainLoaded = true
                    // Stops the countdown so it no longer updates this activity's views.
                    timer?.cancel()
                    finish()
                    startActivity(intent)
                }

            }.start()


        } else {
            // On failure the user stays on the code step, and the code field shows the error.
            AppSession.userId = ""
            passEdit!!.error = getString(R.string.its_wrong)

        }


    }

    /**
     * Must run before any click handler can use the presenter.
     */
    fun initPresenter() {
        presenter = AuthPresenterImpl()
        presenter.attachView(this)
    }

    override fun showSignInResult(signInModel: SignInModel) {

        if (signInModel.success) {
            phoneLayout!!.visibility = View.GONE
            confirmLayout!!.visibility = View.VISIBLE
            // The retriever is restarted on each successful sign-in, including resends.
            startSmsRetriever()
            confirmCodeTextView!!.text =
                resources.getString(R.string.text_enter_validate_code, phoneEdit!!.text.toString())
            startCountdown()
        } else {
            // The title depends on whether a URL came back; only a non-empty URL gives the button
            // an action, opening it with ACTION_VIEW.
            val positiveTitle = if (signInModel.url.isEmpty()) "باشه" else "مراجعه به پشتیبانی"
            show(
                message = signInModel.message,
                positiveButtonTitle = positiveTitle,
                onPositiveButtonClick = {
                    if (signInModel.url.isNotEmpty()) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(signInModel.url)))
                    }
                }
            )
        }
        // Re-enabled whether sign-in succeeded or failed.
        phoneOkButton!!.isEnabled = true

    }

    private fun startSmsRetriever() {
        // The returned task is not observed; a matching SMS arrives as an SMS_RETRIEVED_ACTION
        // broadcast.
        SmsRetriever.getClient(this)
            .startSmsRetriever()
    }

    /**
     * Only mobile and Wi-Fi are checked, so other connection types count as offline.
     */
    fun isNetworkAvailable(): Boolean {
        var isNetworkAvailable = false
        val connectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.run {
            // Either one connected counts as online; a device without one of them has no info for it.
            if (this.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.state == NetworkInfo.State.CONNECTED ||
                this.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.state == NetworkInfo.State.CONNECTED
            ) {
                isNetworkAvailable = true
            }
        }

        return isNetworkAvailable
    }

    override fun showError(message: String) {
        val s = Snackbar.make(
            findViewById(
                android.R.id.content
            ), message, Snackbar.LENGTH_SHORT
        )
        s.show()
        // Lets the user retry after any presenter error.
        phoneOkButton!!.isEnabled = true
    }

    /**
     * Receives the result of sendDeviceData and only logs it.
     */
    override fun showSuccess(success: Boolean) {
        Log.i("TAG", "result send data device : $success")
    }

    fun setupSignInButton() {
        passOkButton!!.setOnClickListener {
            hideKeyboard()
            if (isNetworkAvailable()) {
                pass = passEdit!!.text.toString()
                // Only the empty string is rejected here; the text is then converted with toInt.
                if (pass == "") {
                    passEdit!!.error = getString(R.string.enter_value)
                } else {
                    // Typed codes use the same signUp call as codes from an SMS.
                    presenter.signUp(
                        "sign_up",
                        phone,
                        pass!!.toInt(),
                        androidId
                    )
                }
            } else Snackbar.make(
                findViewById(android.R.id.content),
                getString(R.string.connection_error),
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    override fun setProgressVisibility(state: Int) {
        // The state is a View visibility constant such as View.VISIBLE or View.GONE.
        progressBar!!.visibility = state
    }

    override fun onResume() {
        super.onResume()
        // Requiring SmsRetriever.SEND_PERMISSION limits senders to holders of that permission, and
        // the receiver is exported so that Play services can deliver to it.
        ContextCompat.registerReceiver(this, smsBroadcastReceiver, smsRetrievedFilter!!, SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED)
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration in onResume.
        unregisterReceiver(smsBroadcastReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown would otherwise keep this activity and update its views after it is gone.
        timer?.cancel()
    }

}
