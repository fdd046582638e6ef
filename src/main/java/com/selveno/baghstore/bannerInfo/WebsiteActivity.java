/*
 * Shows the web page named by the intent extra "url" in a WebView with JavaScript on. A progress
 * bar follows each page load. Both views are found lazily on first use, which comes after
 * setContentView. A missing bundle or url makes checkNotNull throw before anything loads.
 */
package com.selveno.baghstore.bannerInfo;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.example.baghstore.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class WebsiteActivity extends AppCompatActivity {

    /**
     * Kotlin's lazy runs this lookup once and caches the result, so the first access must come
     * after setContentView.
     */
    private final Lazy<WebView> webViewLazy = LazyKt.lazy(new Function0<WebView>() {
        @Override
        public final WebView invoke() {
            return findViewById(R.id.webView_banner_info);
        }
    });

    private final Lazy<ProgressBar> progressBarLazy = LazyKt.lazy(new Function0<ProgressBar>() {
        @Override
        public final ProgressBar invoke() {
            return findViewById(R.id.progressBar);
        }
    });

    private final ProgressBar getProgressBar() {
        return progressBarLazy.getValue();
    }

    private final WebView getWebView() {
        return webViewLazy.getValue();
    }

    private final void setupWebView() {
        Bundle mBundle = getIntent().getExtras();
        // Throws if the activity was started without extras, and the next check does the same for
        // a missing "url".
        Intrinsics.checkNotNull(mBundle);
        String url = mBundle.getString("url");
        Intrinsics.checkNotNull(url);
        WebView webView = getWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        // A plain WebViewClient keeps links opening inside this WebView rather than in another
        // app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            // Runs on every progress update. For example, 40 shows the bar at 40 and 100 hides it,
            // and a later navigation shows it again.
            @Override
            public void onProgressChanged(WebView view, int progress) {
                Intrinsics.checkNotNullParameter(view, "view");
                super.onProgressChanged(view, progress);
                getProgressBar().setVisibility(View.VISIBLE);
                getProgressBar().setProgress(progress);
                if (progress == 100) {
                    getProgressBar().setVisibility(View.GONE);
                }
            }
        });
        webView.loadUrl(url);
    }


    /**
     * setContentView must come before setupWebView so the lazy lookups find the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_info);
        setupWebView();
    }

}
