/*
 * Runs a payment in a WebView. startPayment builds a form body from the intent's "key" extra and
 * the session, installs a WebViewClient and posts to the payment endpoint. The client fetches that
 * exact URL itself with HttpURLConnection so the bearer header and body go with it, and returns
 * the response stream to the WebView. Later navigations are checked for Status=OK or Status=NOK to
 * show the matching layout and a toast, while a chrome client drives the progress bar.
 */
package com.selveno.baghstore.Zarinpal

import android.annotation.SuppressLint
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.logging.AppSession
import app.logging.Logger
import app.network.ApiClient
import com.example.baghstore.R
import kotlinx.coroutines.launch
import java.net.URL
import java.net.URLEncoder
import java.net.HttpURLConnection

class ZarinpalActivity : AppCompatActivity() {

    // UI Components
    private val webView: WebView by lazy { findViewById<WebView>(R.id.web_view_zarinpal) }
    /**
     * These lazy lookups resolve on first access, so they need setContentView to have run first.
     */
    private val textViewConnecting: TextView by lazy { findViewById<TextView>(R.id.text_view_connecting) }
    private val progressBar: ProgressBar by lazy { findViewById<ProgressBar>(R.id.progress_bar) }
    private val layoutSuccessPayment: ConstraintLayout by lazy {
        findViewById<ConstraintLayout>(
            R.id.success_payment
        )
    }
    private val layoutFailedPayment: ConstraintLayout by lazy {
        findViewById<ConstraintLayout>(
            R.id.failed_payment
        )
    }

    /**
     * The target URL, body and headers are captured by the client below, so only a request to
     * exactly this URL is rebuilt with them.
     */
    private fun configureWebViewClient(
        view: WebView,
        targetUrl: String,
        postData: ByteArray,
        headers: Map<String, String>
    ) {
        view.webViewClient = object : WebViewClient() {

            private fun showToast(message: String) {
                Toast.makeText(this@ZarinpalActivity, message, Toast.LENGTH_LONG)
                    .show()
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Any SSL error cancels the load instead of proceeding.
                handler?.cancel()
            }

            override fun shouldInterceptRequest(
                view: WebView,
                url: String
            ): WebResourceResponse? {
                // This is exact string equality, so a redirect to another URL falls through to
                // default loading without the headers map.
                return if (url == targetUrl) {
                    val connection =
                        URL(url).openConnection() as HttpURLConnection
                    connection.requestMethod = "POST"
                    connection.doOutput = true

                    // Add headers
                    for ((key, value) in headers) {
                        connection.addRequestProperty(key, value)
                    }
                    // WebView calls shouldInterceptRequest off the main thread, so this blocking
                    // network I/O does not stall the UI.
                    connection.outputStream.write(postData)
                    connection.outputStream.close()

                    // Charset parameters are dropped for the MIME type. For example, "text/html;
                    // charset=utf-8" becomes "text/html", and the encoding is fixed at utf-8.
                    val contentType =
                        connection.contentType.substringBefore(";")
                    // The stream is handed over unread for the WebView to consume.
                    val content = connection.inputStream
                    val response =
                        WebResourceResponse(contentType, "utf-8", content)
                    return response
                } else {
                    super.shouldInterceptRequest(view, url)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The result is set on every navigation callback, before the URL is inspected, so
                // unrecognised URLs also set it.
                setResult(313) // WalletActivity reloads the wallet on this result code
                when {
                    // This is a substring match. "...&Status=NOK" does not contain "Status=OK", so
                    // the two branches cannot both match.
                    url?.contains("Status=OK") == true -> {
                        showToast("پرداخت با موفقیت انجام شد")
                        // The launch runs on the main dispatcher and is tied to the activity's
                        // lifecycle.
                        lifecycleScope.launch {
                            layoutSuccessPayment.visibility = View.VISIBLE
                        }
                    }
                    url?.contains("Status=NOK") == true -> {
                        showToast("پرداخت با شکست مواجه شد!")
                        lifecycleScope.launch {
                            layoutFailedPayment.visibility = View.VISIBLE
                        }
                    }
                    else -> {
                        return false
                    }
                }
                // Returning false in every branch lets the WebView go on loading the callback URL.
                return false
            }

        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun startPayment() {
        val auth = "Bearer ${AppSession.token}"
        val headers = hashMapOf<String, String>()
        headers["Authorization"] = auth

        // Only keys 1 and 2 are handled. Any other value, including the default -1, leaves param
        // and url as empty strings.
        val key = intent.getIntExtra("key", -1)
        var param = ""
        var url = ""

        when (key) {
            1 -> {
                val discountCode = intent.getStringExtra("discount_code")
                Logger.log("discount code = $discountCode")
                // The parameters are form-encoded. For example, user id "12" and code "A B" give
                // "user_id=12&discount_code=A+B".
                param = "user_id=${URLEncoder.encode(AppSession.userId, "UTF-8")}" +
                        "&discount_code=${URLEncoder.encode(discountCode, "UTF-8")}"
                url = ApiClient.baseUrl() + "payment_v3_5/payment"
            }
            2 -> {
                val chargeCode = intent.getStringExtra("charge_code")
                Logger.log("change code = $chargeCode")
                param = "user_id=${URLEncoder.encode(AppSession.userId, "UTF-8")}" +
                        "&charge_code=${URLEncoder.encode(chargeCode, "UTF-8")}"
                url = ApiClient.baseUrl() + "payment_v3_5/chargeWallet"
            }

        }

        webView.apply {
            settings.javaScriptEnabled = true
            webChromeClient = object : WebChromeClient() {
                // The bar is shown on each update, and at 100 both the bar and the connecting text
                // are hidden.
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    progressBar.visibility = View.VISIBLE
                    progressBar.progress = newProgress
                    if (newProgress == 100) {
                        textViewConnecting.visibility = View.GONE
                        progressBar.visibility = View.GONE
                    }
                }
            }

            // shouldInterceptRequest receives only the URL, so the client is given the body
            // separately to resend.
            val postData = param.toByteArray(Charsets.UTF_8)
            // The client must be installed before postUrl so that the first request is
            // intercepted.
            configureWebViewClient(this, url, postData, headers)

            val data = param.toByteArray(Charsets.UTF_8)
            postUrl(url, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before startPayment touches the lazy views.
        setContentView(R.layout.activity_zarin_pal)
        startPayment()
    }
}
