/*
 * Exercises the home tab inside MainActivity. start signs in, builds the activity and waits until
 * the stationery list has rows, which is taken as the sign that main data is bound. rows reads
 * adapter counts, first takes the view at position zero, and open clicks a view, lets the main
 * looper run briefly and checks which screen was started, returning its intent for further checks.
 * The tests cover section sizes, the notification badge and every link, the news timer across
 * reload and destroy, and the dialog shown for an account whose username is invalid.
 */
package com.selveno.baghstore.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

import app.logging.AppSession;
import app.logging.IntentKey;
import app.network.ApiClient;
import com.example.baghstore.R;
import com.selveno.baghstore.BookInfo.BookInfoActivity;
import com.selveno.baghstore.BookList.BooksActivity;
import com.selveno.baghstore.EditUser.EditActivity;
import com.selveno.baghstore.Main.MainActivity;
import com.selveno.baghstore.Message.MessageActivity;
import com.selveno.baghstore.Search.SearchActivity;
import com.selveno.baghstore.WriterDetails.WriterDetailsActivity;
import com.selveno.baghstore.bannerInfo.WebsiteActivity;
import com.selveno.baghstore.physicalProduct.PhysicalProductActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import testsupport.AppTest;

/** The home tab, its sections from main data and the screens its links open. */
public class HomeFragmentTest extends AppTest {

    private static MainActivity start(String phone) {
        signIn(phone);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The other sections are asserted straight after this wait, so the tests rely on them
        // being bound no later than the stationery list.
        waitFor(() -> rows(activity, R.id.recycler_stationery) > 0);
        return activity;
    }

    private static int rows(Activity activity, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(list)).getAdapter();
        // A list that has no adapter yet counts as zero rows, so the wait can poll before data
        // arrives.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static View first(Activity activity, int list) {
        // findViewHolderForAdapterPosition returns null when position zero is not laid out, so
        // this suits only lists that are already bound and visible.
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(0).itemView;
    }

    private static Intent open(Activity activity, View view, Class<?> screen) {
        view.performClick();
        // Idles the looper so any navigation posted from the click has run before the intent is
        // read.
        idleFor(50);
        // getNextStartedActivity removes the intent from the queue, so each call sees only the
        // screen this click started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void homeShowsMainDataAndOpensItsLinks() throws Exception {
        MainActivity activity = start("09120000001");
        // Each pair is a RecyclerView id and the number of rows that main data gives it.
        int[][] sections = {{R.id.recycler_category, 6}, {R.id.recycler_free_books, 3}, {R.id.recycler_new_books, 8},
                {R.id.recycler_most_popular_books, 8}, {R.id.recycler_latest_updated, 8}, {R.id.recycler_custom_books, 4},
                {R.id.recycler_writer, 6}, {R.id.recycler_physical_books, 3}, {R.id.recycler_stationery, 3}};
        for (int[] section : sections) assertEquals(section[1], rows(activity, section[0]));
        ViewPager2 news = activity.findViewById(R.id.viewPager_weekly_news);
        assertEquals(3, news.getAdapter().getItemCount());
        assertEquals("کودک و نوجوان", text(activity.findViewById(R.id.textview_title_custom_category)));
        // The badge reads 4, the sum of the notice and message counts, 3 and 1, that are passed on
        // to the messages screen below.
        assertEquals("4", text(activity.findViewById(R.id.txt_number_notification)));

        Intent book = open(activity, first(activity, R.id.recycler_free_books), BookInfoActivity.class);
        // Any of the three free book ids is accepted for the first row.
        assertTrue(List.of("2", "6", "11").contains(book.getStringExtra(IntentKey.BOOK_ID.name())));
        open(activity, first(activity, R.id.recycler_category), BooksActivity.class);
        // Category links pass their choice through AppSession, not through intent extras. This is
        // the state that BooksActivityTest sets by hand.
        assertEquals("1", AppSession.bookCategory);
        assertEquals("رمان ایرانی", AppSession.categoryTitle);
        open(activity, activity.findViewById(R.id.txt_all_custom_books), BooksActivity.class);
        assertEquals("custom", AppSession.bookCategory);
        assertEquals("کودک و نوجوان", AppSession.categoryTitle);
        View writerRow = first(activity, R.id.recycler_writer);
        Intent writer = open(activity, writerRow, WriterDetailsActivity.class);
        assertEquals("سیمین نیک‌نام", writer.getStringExtra("author_name"));
        // The writer's name goes in an extra, and its id goes through AppSession.
        assertEquals(2, AppSession.writerId);
        Intent banner = open(activity, activity.findViewById(R.id.img_banner_1), WebsiteActivity.class);
        // Banner and stationery links open WebsiteActivity with a page URL built on the server
        // base URL.
        assertEquals(server.baseUrl() + "page/banner-spring", banner.getStringExtra("url"));
        Intent search = open(activity, activity.findViewById(R.id.layout_container_search), SearchActivity.class);
        assertEquals("main", search.getStringExtra("searchable_category"));
        open(activity, activity.findViewById(R.id.txt_see_all_stationery), PhysicalProductActivity.class);
        assertEquals("محصولات خاص", AppSession.categoryTitle);
        Intent product = open(activity, first(activity, R.id.recycler_stationery), WebsiteActivity.class);
        assertEquals(server.baseUrl() + "page/notebook", product.getStringExtra("url"));
        // The shown page is read first, and the expected id is taken by that index: page 0 gives
        // 8, page 1 gives 3 and page 2 gives 11.
        int page = news.getCurrentItem();
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, so the page's
        // holder is found there.
        View shown = ((RecyclerView) news.getChildAt(0)).findViewHolderForAdapterPosition(page).itemView;
        Intent newsBook = open(activity, shown.findViewById(R.id.txt_show_book), BookInfoActivity.class);
        assertEquals(List.of("8", "3", "11").get(page), newsBook.getStringExtra(IntentKey.BOOK_ID.name()));

        Intent messages = open(activity, activity.findViewById(R.id.img_message), MessageActivity.class);
        assertEquals(3, messages.getIntExtra("notice", -1));
        assertEquals(1, messages.getIntExtra("message", -1));
        // Fetching the notices outside the activity changes what the server reports next. The
        // reload that follows the RESULT_OK return then shows 1, the message count alone.
        ApiClient.getApi().getNotices("09120000001").execute();
        shadowOf(activity).receiveResult(messages, Activity.RESULT_OK, null);
        waitFor(() -> "1".equals(text(activity.findViewById(R.id.txt_number_notification))));
    }

    private static long timerThreads() {
        // java.util.Timer names its threads Timer- followed by a number by default, so this counts
        // the live timers in the process.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void reloadKeepsOneNewsTimerAndDestroyStopsItAndTheAnswersInFlight() {
        signIn("09120000001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> rows(activity, R.id.recycler_stationery) > 0);
        // The baseline may include timers that are not this activity's, so only the difference is
        // compared.
        long timers = timerThreads();
        View progress = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get().requireView().findViewById(R.id.progressBar);
        // Try again reloads main data. The reload must replace the news timer rather than add one,
        // so the count is unchanged once loading ends.
        activity.findViewById(R.id.textView_try_again).performClick();
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(timers, timerThreads());

        activity.findViewById(R.id.textView_try_again).performClick();
        // Destroying the activity must cancel its timer and drop the answers that are still in
        // flight. The idle lets those answers arrive, and the count must then fall by exactly one.
        controller.pause().stop().destroy(); // while the reload is in flight
        idleFor(1000);
        waitFor(() -> timerThreads() == timers - 1);
    }

    @Test
    public void invalidUsernameDialogLoadsProfileIntoEditor() throws Exception {
        String phone = "09120000002";
        // This account's username is invalid, so the home tab shows a dialog that leads to the
        // editor.
        MainActivity activity = start(phone);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The profile changes on the server while the dialog is showing, so the editor must show
        // the nickname as stored after this change.
        ApiClient.getApi().editProfile(phone, "", "1375-02-03", "مرد", "ali@example.com", "ali").execute();
        assertEquals(EditActivity.class.getName(), started(activity));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button loads the profile and then starts EditActivity. The wait covers that
        // request.
        waitFor(() -> EditActivity.class.getName().equals(started(activity)));
        // An editor built here reads the AppSession fields that the dialog's load filled, so it
        // shows the updated nickname.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        assertEquals("ali", text(edit.findViewById(R.id.edt_nick_name)));
    }
}
