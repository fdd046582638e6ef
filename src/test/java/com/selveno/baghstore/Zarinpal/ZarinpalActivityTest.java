/*
 * Plays a failed book payment through ZarinpalActivity. ShopServer's payment address answers
 * unpaid unless a test sets the gateway paid. The test fetches that page through the WebView
 * client and then hands the client the page's link. It checks the failure panel, the toast, result
 * code 313, and that the basket is unchanged.
 */
package com.selveno.baghstore.Zarinpal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.example.baghstore.R;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import testsupport.AppTest;

/** The online payment page. */
public class ZarinpalActivityTest extends AppTest {

    @Test
    public void unpaidPaymentShowsFailurePanel() throws Exception {
        signIn("09120000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZarinpalActivity.class)
                .putExtra("discount_code", "").putExtra("key", 1);
        ZarinpalActivity activity = Robolectric.buildActivity(ZarinpalActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web_view_zarinpal);
        // Robolectric's WebView loads nothing: the test plays the page load the client would see.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The intercepted response body is the gateway page. ShopServer puts the verify address in
        // both a script redirect and a link.
        String page = new String(client.shouldInterceptRequest(web, server.baseUrl() + "payment_v3_5/payment")
                .getData().readAllBytes(), StandardCharsets.UTF_8);
        // The greedy leading .* makes the regex keep the last href value on the page, here the
        // verify address with Status=NOK.
        client.shouldOverrideUrlLoading(web, page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1"));
        waitFor(() -> activity.findViewById(R.id.failed_payment).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.success_payment).getVisibility());
        assertEquals("پرداخت با شکست مواجه شد!", ShadowToast.getTextOfLatestToast());
        assertEquals(313, shadowOf(activity).getResultCode());
        // The basket keeps books 5 and 16 because an unpaid gateway moves nothing to the library.
        assertEquals(List.of("5", "16"), server.basket("09120000001"));
    }
}
