/*
 * Tests the more tab of MainActivity for a signed-in user against ShopServer. openTab builds
 * MainActivity, selects the tab, and waits until the wallet shows the seeded 200,000, which shows
 * the tab's data has arrived. click presses a view and returns the intent it started. One test
 * saves dark mode and walks every link button; the other confirms logout and checks what is
 * cleared on the device and on the server.
 */
package com.selveno.baghstore.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.example.baghstore.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selveno.baghstore.Main.MainActivity;
import app.logging.AppSession;
import app.network.ApiClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import testsupport.AppTest;

/** The more tab of MainActivity for a signed-in user. */
public class MoreFragmentTest extends AppTest {
    private static final String SARA = "09120000001";
    private MainActivity main;

    private View openTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.tab_more);
        View root = null;
        // The tab's view is found by type among the fragment manager's fragments. If none is a
        // MoreFragment, root stays null and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MoreFragment) root = f.requireView();
        TextView wallet = root.findViewById(R.id.textView_wallet_amount);
        waitFor(() -> "200,000".contentEquals(wallet.getText()));
        return root;
    }

    private Intent click(View root, int id) {
        root.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void showsWalletSavesDarkModeAndOpensLinks() {
        signIn(SARA);
        View root = openTab();
        root.findViewById(R.id.toggle_night).performClick();
        // Dark mode is checked on the server through profile(), which reports user_dark_mode as
        // the string form of the user's flag.
        waitFor(() -> "true".equals(server.profile(SARA).get("user_dark_mode")));
        assertEquals("غیر فعال کردن حالت شب", ((TextView) root.findViewById(R.id.textView_night_mode)).getText().toString());

        int[] ids = {R.id.button_edit, R.id.button_about_us, R.id.button_contact_us, R.id.button_wallet, R.id.container_profile,
                R.id.img_telegram, R.id.img_instagram, R.id.lin_flyapp, R.id.button_friends};
        String[] opened = {"EditUser.EditActivity", "AboutUs.AboutUsActivity", "SendMessage.SendMessageActivity", "wallet.WalletActivity",
                "wallet.WalletActivity", "https://t.me/example_support", "https://instagram.com/example_shop?utm_medium=copy_link",
                "https://www.developer.example", Intent.ACTION_CHOOSER};
        Intent next = null;
        for (int i = 0; i < ids.length; i++) {
            next = click(root, ids[i]);
            // substring(22) removes the 22 characters of "com.selveno.baghstore." from activity
            // class names. View intents are compared by their data address, and the invite
            // button's intent by its chooser action.
            assertEquals(opened[i], next.getComponent() != null ? next.getComponent().getClassName().substring(22)
                    : Intent.ACTION_VIEW.equals(next.getAction()) ? next.getDataString() : next.getAction());
        }
        // After the loop, next holds the last button's chooser. The send intent wrapped inside it
        // must carry the invite_friends text.
        Intent send = next.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " " + main.getString(R.string.invite_friends), send.getAction() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void logoutAfterConfirmation() throws Exception {
        signIn(SARA);
        String token = AppSession.token;
        SharedPreferences prefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MySharedPref", 0);
        // Saves phone, token and uuid the way a signed-in device holds them, so that logout has
        // something to clear.
        prefs.edit().putString("phone", SARA).putString("token", token).putString("uuid", "u-1").commit();
        View root = openTab();
        root.findViewById(R.id.img_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
        assertEquals("com.selveno.baghstore.Login.LoginActivity", started(main));
        // After logout, phone must read "0" and token and uuid must be empty. The three values are
        // joined into one string for a single comparison.
        assertEquals("0||", prefs.getString("phone", null) + "|" + prefs.getString("token", null) + "|" + prefs.getString("uuid", null));
        assertEquals("0", AppSession.userId);
        // The old token is put back only to ask the server with it. user_exit cleared all of the
        // user's tokens, so the splash success flag comes back false.
        AppSession.token = token;
        assertFalse(ApiClient.getApi().getSplashData(SARA, "u-1", "3.6", "x").execute().body().isSuccess());
    }
}
