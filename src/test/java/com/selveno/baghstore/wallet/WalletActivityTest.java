/*
 * Follows a wallet charge from WalletActivity through ZarinpalActivity and back. The chosen
 * option's charge code and key 2 go to the gateway, and ShopServer is set to pay. The gateway
 * page's link is handed to the WebView client by hand. The gateway's result code is then delivered
 * to the wallet, which reloads its balance.
 */
package com.selveno.baghstore.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.TextView;
import com.example.baghstore.R;
import com.selveno.baghstore.Zarinpal.ZarinpalActivity;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.robolectric.Robolectric;
import testsupport.AppTest;

/** The wallet and its charge through the gateway. */
public class WalletActivityTest extends AppTest {

    private static String text(WalletActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void chargeThroughGatewayReloadsBalance() throws Exception {
        signIn("09120000001");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        waitFor(() -> text(wallet, R.id.textView_wallet_amount).equals("200,000"));
        assertEquals("20,000 تومان", text(wallet, R.id.price_1));
        assertEquals("200,000 تومان", text(wallet, R.id.price_4));
        // Before any choice, the tip shows the figures of the first option, whose price is 20,000.
        assertEquals("با پرداخت 20,000 هزار تومان، کیف پول شما 0 هزار تومان شارژ میشود :)", text(wallet, R.id.textView_tip_wallet_price));

        wallet.findViewById(R.id.price_3).performClick();
        assertEquals("با پرداخت 100,000 هزار تومان، کیف پول شما 15,000 هزار تومان شارژ میشود :)", text(wallet, R.id.textView_tip_wallet_price));
        wallet.findViewById(R.id.btn_payment).performClick();
        Intent pay = shadowOf(wallet).getNextStartedActivityForResult().intent;
        assertEquals(ZarinpalActivity.class.getName(), pay.getComponent().getClassName());
        // The third option sends charge code "3". ShopServer's chargeWallet looks that id up among
        // its charge options.
        assertEquals("3", pay.getStringExtra("charge_code"));
        assertEquals(2, pay.getIntExtra("key", -1));

        server.setGatewayPaid(true);
        ZarinpalActivity gateway = Robolectric.buildActivity(ZarinpalActivity.class, pay).setup().get();
        WebView web = gateway.findViewById(R.id.web_view_zarinpal);
        WebViewClient client = shadowOf(web).getWebViewClient(); // Robolectric's WebView calls no client
        String page = new String(client.shouldInterceptRequest(web, server.baseUrl() + "payment_v3_5/chargeWallet")
                .getData().readAllBytes(), StandardCharsets.UTF_8);
        client.shouldOverrideUrlLoading(web, page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1"));
        waitFor(() -> gateway.findViewById(R.id.success_payment).getVisibility() == View.VISIBLE);
        // The balance grows by the option's amount plus its gift: 200,000 + 100,000 + 15,000 =
        // 315,000, the same figures the tip showed.
        assertEquals(315000, server.wallet("09120000001"));

        // The two activities run separately here, so the gateway's result code is delivered to the
        // wallet by hand.
        shadowOf(wallet).receiveResult(pay, shadowOf(gateway).getResultCode(), null);
        waitFor(() -> text(wallet, R.id.textView_wallet_amount).equals("315,000"));
        // After the reload the options are back on the first one, so price_3 is no longer checked.
        assertTrue(((RadioButton) wallet.findViewById(R.id.price_1)).isChecked()); // the default the tip shows
        assertFalse(((RadioButton) wallet.findViewById(R.id.price_3)).isChecked());
    }
}
