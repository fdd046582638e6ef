/*
 * Tests the payment method sheet that the basket tab opens. openBasket signs a user in, builds
 * MainActivity, switches to the basket tab and waits for a final price; it also fills the main and
 * basket fields, so it must run before sheet. sheet clicks the payment button and waits for the
 * sheet fragment to be attached. The tests choose wallet or direct payment, then check the button
 * label and where its click leads. They finish by checking the server's basket, library and wallet
 * afterwards.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.logging.AppSession;
import com.example.baghstore.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selveno.baghstore.Basket.BasketFragment;
import com.selveno.baghstore.Main.MainActivity;
import com.selveno.baghstore.Zarinpal.ZarinpalActivity;
import com.selveno.baghstore.wallet.WalletActivity;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import testsupport.AppTest;

/** The payment sheet the basket opens. */
public class PaymentMethodBottomSheetTest extends AppTest {
    private MainActivity main;
    private View basket;

    private void openBasket(String phone) {
        signIn(phone);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.tab_basket);
        // findFirst().get() throws if no BasketFragment is attached, so the test fails here rather
        // than later.
        basket = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BasketFragment).findFirst().get().requireView();
        // An empty final price means the basket has not loaded yet; waiting keeps later clicks
        // from racing the load.
        waitFor(() -> ((TextView) basket.findViewById(R.id.txt_final_price)).length() > 0);
    }

    private View sheet() {
        basket.findViewById(R.id.btn_payment).performClick();
        // The sheet is added after the click rather than during it, so the fragment is polled for
        // before its view is read.
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PaymentMethodBottomSheet));
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PaymentMethodBottomSheet).findFirst().get().requireView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void walletPaysWhenBalanceCovers() {
        openBasket("09120000001");
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation_view);
        RecyclerView library = main.findViewById(R.id.recycler_my_library);
        // The library tab is loaded first and waited on at three books. The later count of five
        // then shows that the two paid books, 5 and 16, joined an already loaded list.
        tabs.setSelectedItemId(R.id.tab_library);
        waitFor(() -> library.getAdapter().getItemCount() == 3);
        tabs.setSelectedItemId(R.id.tab_basket);
        View sheet = sheet();
        // A balance of 200,000 covers the 57,400 total, so after choosing the wallet the button
        // offers payment with the amount.
        assertEquals("موجودی کیف پول شما : 200,000 تومان", text(sheet, R.id.textView_wallet_amount));
        sheet.findViewById(R.id.layout_wallet_payment).performClick();
        assertEquals("پرداخت (57,400 تومان)", text(sheet, R.id.button_payment));
        sheet.findViewById(R.id.button_payment).performClick();
        waitFor(() -> basket.findViewById(R.id.lin_empty).getVisibility() == View.VISIBLE
                && main.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("پرداخت با موفقیت انجام شد ☺", text(main.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
        assertTrue(server.library("09120000001").containsAll(List.of("5", "16")));
        assertEquals(List.of(), server.basket("09120000001"));
        // The wallet is charged exactly the basket total: 200,000 - 57,400 = 142,600 left.
        assertEquals(200000 - 57400, server.wallet("09120000001"));
        // Once the basket is empty the payment button is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, basket.findViewById(R.id.btn_payment).getVisibility());
        tabs.setSelectedItemId(R.id.tab_library);
        waitFor(() -> library.getAdapter().getItemCount() == 5);
    }

    @Test
    public void modeFollowsBalanceAndDirectKeepsTheCode() {
        // A discount code is applied first, bringing the final price to 30,600.
        openBasket("09120000004");
        TextView code = basket.findViewById(R.id.editText_discount_code);
        code.setText("NOWRUZ50");
        basket.findViewById(R.id.btn_confirm_discount_code).performClick();
        waitFor(() -> ((TextView) basket.findViewById(R.id.txt_final_price)).getText().toString().equals("30,600 تومان"));

        View sheet = sheet(); // 30,600 to pay, 30,000 in the wallet
        sheet.findViewById(R.id.layout_wallet_payment).performClick();
        // The wallet is short by 600, so the button shows the charge label instead of a payment,
        // and its click opens WalletActivity.
        assertEquals("شارژ کیف پول", text(sheet, R.id.button_payment));
        sheet.findViewById(R.id.button_payment).performClick();
        assertEquals(WalletActivity.class.getName(), started(main));

        // A fresh sheet is opened for the direct path. Tapping wallet and then direct checks that
        // the label follows the latest choice.
        sheet = sheet();
        sheet.findViewById(R.id.layout_wallet_payment).performClick();
        sheet.findViewById(R.id.layout_direct_payment).performClick();
        assertEquals("پرداخت (30,600 تومان)", text(sheet, R.id.button_payment));
        sheet.findViewById(R.id.button_payment).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ZarinpalActivity.class.getName(), next.getComponent().getClassName());
        // Direct payment starts ZarinpalActivity with an int extra key of 1 and the code entered
        // in the basket. Book 7 stays in the server basket because nothing has been paid at this
        // point.
        assertEquals(1, next.getIntExtra("key", -1));
        assertEquals("NOWRUZ50", next.getStringExtra("discount_code"));
        assertTrue(server.basket("09120000004").contains("7"));
    }
}
