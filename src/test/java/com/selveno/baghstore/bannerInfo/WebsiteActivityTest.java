/*
 * Opens WebsiteActivity with a url extra. It checks that the WebView loads exactly that address
 * with JavaScript enabled, and that the progress bar follows the chrome client: it shows the value
 * below 100 and hides at 100.
 */
package com.selveno.baghstore.bannerInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.example.baghstore.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import testsupport.AppTest;

/** A banner's page in the WebView, with progress. */
public class WebsiteActivityTest extends AppTest {

    @Test
    public void loadsTheBannerAddressAndShowsProgress() {
        String url = server.baseUrl() + "page/banner-spring";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebsiteActivity.class).putExtra("url", url);
        WebsiteActivity activity = Robolectric.buildActivity(WebsiteActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webView_banner_info);
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // No page progress comes in during the test, so the test calls the chrome client itself,
        // first with 40 and then with 100.
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
