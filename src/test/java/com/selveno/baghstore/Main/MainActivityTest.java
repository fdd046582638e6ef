/*
 * Robolectric tests for the main shell, each starting with a SARA sign-in and building
 * MainActivity until the notification badge reads 4, so the first network load is known to have
 * finished. The tests then drive the bottom navigation, fake connectivity changes through local
 * broadcasts named "offline" and "online", and press the try-again text on the lost-connection
 * panel. Server-side changes are made directly through ApiClient's ApiService, so a test can check
 * that a tab shows them only after try again. The back-twice check catches the process exit with a
 * temporary SecurityManager.
 */
package com.selveno.baghstore.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.security.Permission;

import app.network.ApiClient;
import app.network.ApiService;
import com.example.baghstore.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selveno.baghstore.Basket.BasketFragment;
import com.selveno.baghstore.MyLibrary.LibraryFragment;
import com.selveno.baghstore.more.MoreFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import testsupport.AppTest;

/** The main shell (tabs, offline panel, try again, back twice). */
public class MainActivityTest extends AppTest {
    /**
     * Phone number that signIn and the API calls use as the user's code.
     */
    private static final String SARA = "09120000001";

    /**
     * Returns only after the home data has arrived, which the badge shows by reading 4; without
     * this wait, later assertions would race the first load.
     */
    private MainActivity start() {
        signIn(SARA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "4".contentEquals(((TextView) activity.findViewById(R.id.txt_number_notification)).getText()));
        return activity;
    }

    /**
     * Sends the action through LocalBroadcastManager, the same channel MainActivity listens on,
     * then idles 50 ms so the receiver's view changes are applied before the caller asserts.
     */
    private static void broadcast(MainActivity activity, String action) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(action));
        idleFor(50);
    }

    /**
     * Finds the live fragment of the given class among the pager's fragments and returns its root
     * view; fails with the class in the message if that tab has never been created.
     */
    private static View page(MainActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.requireView();
        throw new AssertionError(type);
    }

    /**
     * Counts rows through the adapter instead of child views, so rows that are not laid out still
     * count; a list with no adapter yet counts as 0.
     */
    private static int rows(MainActivity activity, Class<? extends Fragment> type, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) page(activity, type).findViewById(list)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Clicks the menu item's view as a user would, then idles 300 ms so the pager can switch and
     * the navigation selection can update.
     */
    private static void tab(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idleFor(300);
    }

    @Test
    public void tabsOfflinePanelAndBackTwiceExits() {
        MainActivity activity = start();
        ViewPager2 pager = activity.findViewById(R.id.viewPager2_main);
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation_view);
        // The pager opens on index 3, the home tab, so the pages are ordered more, basket,
        // library, home (indices 0 to 3), as the loop below confirms.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(R.id.tab_home, nav.getSelectedItemId());
        int[] order = {R.id.tab_more, R.id.tab_basket, R.id.tab_library, R.id.tab_home};
        for (int i = 0; i < order.length; i++) {
            tab(activity, order[i]);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(order[i], nav.getSelectedItemId());
        }

        View offline = activity.findViewById(R.id.layout_lost_connection);
        // The panel must show on "offline" and hide again with GONE, not INVISIBLE, on "online".
        broadcast(activity, "offline");
        assertEquals(View.VISIBLE, offline.getVisibility());
        broadcast(activity, "online");
        assertEquals(View.GONE, offline.getVisibility());

        // The first back press only arms the exit and must not finish the activity.
        activity.onBackPressed();
        idleFor(300);
        assertFalse(activity.isFinishing());
        // Keeps the current manager, which is normally null, so it can be put back in the finally
        // block.
        SecurityManager none = System.getSecurityManager();
        // Starts at -1 so the final assertion fails if System.exit was never reached.
        int[] status = {-1};
        // The manager allows every permission, so other code keeps working, and turns System.exit
        // into a SecurityException that records the code instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int code) { status[0] = code; throw new SecurityException("exit"); }
        });
        // The second back press is expected to call System.exit(0); the manager is restored even
        // if something else goes wrong.
        try { activity.onBackPressed(); } catch (SecurityException expected) { } finally { System.setSecurityManager(none); }
        assertEquals(0, status[0]);
    }

    /** Try again (on the offline panel) reloads the selected tab, for each of the four tabs. */
    @Test
    public void tryAgainReloadsTheCurrentTab() throws Exception {
        // Each step below changes server data through the API, then checks that only try again
        // brings the change into the selected tab.
        MainActivity activity = start();
        ApiService api = ApiClient.getApi();
        TextView badge = activity.findViewById(R.id.txt_number_notification);
        // Fetching the notices directly is expected to mark them as read on the server, so the
        // badge should drop from 4 to 1 once the home tab reloads.
        api.getNotices(SARA).execute();
        tryAgain(activity);
        waitFor(() -> "1".contentEquals(badge.getText()));

        tab(activity, R.id.tab_basket);
        waitFor(() -> rows(activity, BasketFragment.class, R.id.recycler_basket) == 2);
        // Adding book 1 to the basket should take the basket list from 2 rows to 3 after the
        // reload.
        assertTrue(api.addToBasket(SARA, 1, "basket").execute().body().getSuccess());
        tryAgain(activity);
        waitFor(() -> rows(activity, BasketFragment.class, R.id.recycler_basket) == 3);

        tab(activity, R.id.tab_library);
        waitFor(() -> rows(activity, LibraryFragment.class, R.id.recycler_my_library) == 3);
        // After book 6 goes into the basket, the test expects the library list to grow from 3 rows
        // to 4 on reload.
        assertTrue(api.addToBasket(SARA, 6, "basket").execute().body().getSuccess());
        tryAgain(activity);
        waitFor(() -> rows(activity, LibraryFragment.class, R.id.recycler_my_library) == 4);

        tab(activity, R.id.tab_more);
        TextView wallet = page(activity, MoreFragment.class).findViewById(R.id.textView_wallet_amount);
        waitFor(() -> wallet.length() > 0);
        // Remembers the wallet text so the test can show it stays unchanged until try again and
        // changes only afterwards.
        String before = wallet.getText().toString();
        assertTrue(api.payWithWallet(SARA, "").execute().body().getSuccess());
        // Waits 200 ms to show that the payment alone does not refresh the more tab.
        idleFor(200);
        assertEquals(before, wallet.getText().toString());
        tryAgain(activity);
        waitFor(() -> !before.contentEquals(wallet.getText()));
    }

    /**
     * Checks that after the activity is recreated, try again still reloads the home tab in the new
     * instance, not in the destroyed one.
     */
    @Test
    public void tryAgainAfterRecreationReloadsTheShownTab() throws Exception {
        signIn(SARA);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "4".contentEquals(((TextView) controller.get().findViewById(R.id.txt_number_notification)).getText()));
        controller.recreate();
        // controller.get() now returns the recreated activity, so the badge view must be looked up
        // again.
        MainActivity activity = controller.get();
        TextView badge = activity.findViewById(R.id.txt_number_notification);
        waitFor(() -> "4".contentEquals(badge.getText()));
        ApiClient.getApi().getNotices(SARA).execute();
        tryAgain(activity);
        waitFor(() -> "1".contentEquals(badge.getText()));
    }

    /**
     * Try again can only be clicked while the lost-connection panel is showing, so the panel is
     * raised first and checked to be visible.
     */
    private static void tryAgain(MainActivity activity) {
        broadcast(activity, "offline");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_lost_connection).getVisibility());
        activity.findViewById(R.id.textView_try_again).performClick();
    }
}
