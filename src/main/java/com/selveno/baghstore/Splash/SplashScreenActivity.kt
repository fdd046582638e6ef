/*
 * Shows the launch screen, waits two seconds, then checks for a connected mobile or Wi-Fi network.
 * Offline, it reveals an error text and a retry button; online, it loads stored credentials into
 * AppSession and asks the presenter for splash data. The presenter answers through the SplashView
 * callbacks: onSplashLoaded either shows an update dialog or opens the main or login screen, and
 * showMessage shows a toast. setupPresenter must run before any request, because presenter is
 * lateinit.
 */
package com.selveno.baghstore.Splash

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.baghstore.R
import app.logging.AppSession
import util.showDialog
import splash.SplashPresenter
import splash.SplashPresenterImpl
import splash.SplashView
import com.selveno.baghstore.Login.LoginActivity
import com.selveno.baghstore.Main.MainActivity
import com.selveno.baghstore.Models.SplashModel

class SplashScreenActivity : AppCompatActivity(), SplashView {

    private lateinit var presenter: SplashPresenter
    /**
     * Both views are looked up on first use, which comes after setContentView in onCreate, so the
     * lookup finds the inflated layout.
     */
    private val txtError: TextView by lazy { findViewById(R.id.txt_error) }
    private val txtRetry: TextView by lazy { findViewById(R.id.txt_retry) }

    /* ----------------------------------------------------
     * Navigation helper
     * -------------------------------------------------- */
    private fun navigateToNext(toMain: Boolean) {
        val intent = if (toMain)
            Intent(this, MainActivity::class.java)
        else
            Intent(this, LoginActivity::class.java)

        // finish() after startActivity takes the splash off the back stack, so Back does not
        // return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent)
        finish()
    }

    /* ----------------------------------------------------
     * Network-aware flow
     * -------------------------------------------------- */
    private fun checkNetworkAndProceed() {
        if (isNetworkAvailable()) {
            requestSplashData()
        } else {
            txtError.visibility = View.VISIBLE
            txtRetry.visibility = View.VISIBLE
        }
    }

    private fun setupRetryClick() {
        txtRetry.setOnClickListener { onRetryClicked(it) }
    }

    private fun onRetryClicked(view: View) {
        // If the device is still offline, the tap does nothing and the error stays visible.
        if (isNetworkAvailable()) {
            txtError.visibility = View.GONE
            txtRetry.visibility = View.GONE
            requestSplashData()
        }
    }

    private fun scheduleNetworkCheck() {
        // Handler() without a Looper uses the calling thread's looper, so the check runs on the
        // main thread 2000 ms after onCreate.
        Handler().postDelayed({ runDelayedCheck() }, 2000)
    }

    private fun runDelayedCheck() {
        checkNetworkAndProceed()
    }

    /* ----------------------------------------------------
     * Init
     * -------------------------------------------------- */
    fun setupPresenter() {
        presenter = SplashPresenterImpl()
        presenter.attachView(this)

        // INVISIBLE keeps the views' layout space, whereas a successful retry hides them with
        // GONE.
        txtError.visibility = View.INVISIBLE
        txtRetry.visibility = View.INVISIBLE
    }

    /* ----------------------------------------------------
     * SplashView callbacks
     * -------------------------------------------------- */
    override fun navigateToLogin() {
        // Unlike navigateToNext, this path adds no no-animation flag.
        finish()
        startActivity(Intent(this, LoginActivity::class.java))
    }

    /**
     * True only when the mobile or Wi-Fi entry reports CONNECTED; any other network type counts as
     * offline.
     */
    fun isNetworkAvailable(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Either network type may be absent on a device
        return (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.state == NetworkInfo.State.CONNECTED ||
                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.state == NetworkInfo.State.CONNECTED)
    }

    override fun onSplashLoaded(splashModel: SplashModel) {
        if (splashModel.updateApp) {
            // An empty url gives the button a plain acknowledgment label instead of the update
            // label; the tap is handled by SplashUpdateListener with this model.
            val positiveText = if (splashModel.url.isEmpty()) "باشه" else "بروزرسانی"
            showDialog(
                message = splashModel.message,
                positiveText = positiveText,
                onPositive = SplashUpdateListener(splashModel, this),
                cancelable = false
            )
        } else {
            // isSuccess true opens MainActivity, false opens LoginActivity.
            navigateToNext(splashModel.isSuccess)
        }
    }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /* ----------------------------------------------------
     * Splash data request
     * -------------------------------------------------- */
    fun requestSplashData() {
        // Missing keys read as empty strings, so a first launch sends an empty phone and
        // androidId.
        val sharedPref = getSharedPreferences("MySharedPref", MODE_PRIVATE)
        val androidId = sharedPref.getString("android_id", "")
        val phone = sharedPref.getString("phone", "")
        // Token and userId are written to AppSession before the request, and the phone number
        // doubles as the user id.
        AppSession.token = sharedPref.getString("token", "")
        AppSession.userId = phone

        presenter.requestSplashData(
            "splash",
            phone,
            androidId,
            "3.6",
            "Android"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_screen)

        // The presenter must exist before the delayed check can call requestSplashData.
        setupPresenter()
        setupRetryClick()
        scheduleNetworkCheck()
    }
}
