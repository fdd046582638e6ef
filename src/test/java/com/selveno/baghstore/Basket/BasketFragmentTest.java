/*
 * Tests the basket tab inside MainActivity: rows with prices and discounts, totals, removal after
 * a confirm dialog, and discount codes. basket signs in, opens the tab and waits for both a final
 * price and at least one row. rows forces a 1080 by 1600 layout so that child views exist, and row
 * looks a row up by adapter position after that layout.
 */
package com.selveno.baghstore.Basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.logging.AppSession;
import com.example.baghstore.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selveno.baghstore.Main.MainActivity;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import testsupport.AppTest;

/** The basket tab. */
public class BasketFragmentTest extends AppTest {

    private View basket(String phone) {
        signIn(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.tab_basket);
        View view = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BasketFragment).findFirst().get().requireView();
        // Waiting on both keeps tests from reading the totals before the rows exist, or the
        // reverse.
        waitFor(() -> text(view, R.id.txt_final_price).length() > 0 && rows(view) > 0);
        return view;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int rows(View root) {
        RecyclerView list = root.findViewById(R.id.recycler_basket);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list.getChildCount();
    }

    private static View row(View root, int i) {
        rows(root);
        // findViewByPosition returns null for a position that is not laid out; the fixed height
        // fits both rows.
        return ((RecyclerView) root.findViewById(R.id.recycler_basket)).getLayoutManager().findViewByPosition(i);
    }

    @Test
    public void listsTotalsAndRemovesAfterConfirmation() {
        View view = basket("09120000001");
        assertEquals(2, rows(view));
        // Row 1 is discounted by 10%, and 36,000 less 3,600 is 32,400. Row 0 has no discount,
        // which puts the totals at 61,000 list price, 3,600 off and 61,000 - 3,600 = 57,400 to
        // pay.
        View discounted = row(view, 1);
        assertEquals("عادت\u200cهای خوب", text(discounted, R.id.textView_book_name));
        assertEquals("32,400", text(discounted, R.id.txt_price));
        assertEquals("36,000", text(discounted, R.id.txt_price_discount));
        assertEquals("10 %", text(discounted, R.id.textView_discount));
        assertEquals(View.GONE, row(view, 0).findViewById(R.id.textView_discount).getVisibility());
        assertEquals("61,000 تومان", text(view, R.id.textView_total_books_price));
        assertEquals("3,600 تومان", text(view, R.id.textView_profit_price));
        assertEquals("57,400 تومان", text(view, R.id.txt_final_price));

        // Removal asks first, and only the positive button sends it. That leaves book 16 alone at
        // 32,400.
        row(view, 0).findViewById(R.id.img_un_active).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(view) == 1 && text(view, R.id.txt_final_price).equals("32,400 تومان"));
        assertEquals(List.of("16"), server.basket("09120000001"));
    }

    @Test
    public void basketLoadsOnFirstShowWhenNoReloadIsPending() {
        // The flag is cleared so the basket has to load on its own first show.
        AppSession.discountPending = false; // as an earlier main screen's basket leaves it
        assertEquals(2, rows(basket("09120000001")));
    }

    @Test
    public void discountCodeEmptyRefusedAndAccepted() {
        View view = basket("09120000001");
        TextView code = view.findViewById(R.id.editText_discount_code);
        View confirm = view.findViewById(R.id.btn_confirm_discount_code);

        // Whitespace alone counts as empty, so nothing is sent and the field stays enabled.
        code.setText("  ");
        confirm.performClick();
        assertTrue(code.isEnabled()); // nothing sent

        code.setText("OLD10");
        confirm.performClick();
        // The field is disabled while a code is checked and enabled again when the reply arrives.
        assertFalse(code.isEnabled());
        waitFor(code::isEnabled);
        // A refused code leaves the total at 57,400.
        assertEquals("کد وارد شده نا معتبر است", ShadowToast.getTextOfLatestToast());
        assertEquals("57,400 تومان", text(view, R.id.txt_final_price));

        code.setText("BAHAR20");
        confirm.performClick();
        // The accepted code cuts 57,400 to 45,920, which is 80%. The saving rises to 3,600 +
        // 11,480 = 15,080, and the field is cleared.
        waitFor(() -> text(view, R.id.txt_final_price).equals("45,920 تومان"));
        assertEquals("کد وارد شده اعمال شد ", ShadowToast.getTextOfLatestToast());
        assertEquals("15,080 تومان", text(view, R.id.textView_profit_price));
        assertEquals("", code.getText().toString());
    }
}
