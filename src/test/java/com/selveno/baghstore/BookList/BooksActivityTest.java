/*
 * Drives the category book list under Robolectric. Each test signs in, sets the category and title
 * on AppSession the way the home tab does, builds BooksActivity and waits for its first page to
 * appear. names reads titles from the rows currently laid out, scrollToBottom asks the list for
 * its next page, and sortMenu opens the filter popup so that a sort item can be fired. The tests
 * check the title, paging to six rows and then stopping, three sort orders, the search and
 * book-detail intents, an empty category, and the sort items hidden for the free category.
 */
package com.selveno.baghstore.BookList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.logging.AppSession;
import app.logging.IntentKey;
import com.example.baghstore.R;
import com.selveno.baghstore.BookInfo.BookInfoActivity;
import com.selveno.baghstore.Search.SearchActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import testsupport.AppTest;

/** Books of a category, opened as the home tab's category list opens it. */
public class BooksActivityTest extends AppTest {

    /**
     * AppSession must be filled before the activity is built, because setup runs its creation at
     * once. The wait returns only after at least one row is bound, so callers can assert the first
     * page right away.
     */
    private static BooksActivity open(String category, String title) {
        signIn("09120000001");
        AppSession.bookCategory = category;
        AppSession.categoryTitle = title;
        BooksActivity a = Robolectric.buildActivity(BooksActivity.class).setup().get();
        waitFor(() -> names(a).size() > 0);
        return a;
    }

    /**
     * Reads only the child views attached to the RecyclerView, not the adapter, so the result is
     * what is laid out. A list that is not yet bound gives an empty list.
     */
    private static List<String> names(BooksActivity a) {
        RecyclerView list = a.findViewById(R.id.recycler_all_book);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_book_name)).getText().toString());
        return out;
    }

    /** Top, then the exact bottom, where the list asks for its next page. */
    private static void scrollToBottom(BooksActivity a) {
        NestedScrollView scroll = a.findViewById(R.id.layout_container_recycler);
        // Going to the top first makes the next scroll a real change of position, so reaching the
        // bottom is seen again on every call, even if the view already sat there.
        scroll.scrollTo(0, 0);
        // 100000 is larger than the content here, and NestedScrollView clamps the position to its
        // maximum scroll, which is exactly the bottom.
        scroll.scrollTo(0, 100000);
    }

    /**
     * ShadowPopupMenu returns the popup shown most recently, so each call yields the one opened by
     * this click.
     */
    private static PopupMenu sortMenu(BooksActivity a) {
        a.findViewById(R.id.image_filter_books).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    @Test
    public void showsCategoryPagesOpensSearchAndBook() {
        // Category "1" gives five titles on its first page and one more on its second, six in all.
        BooksActivity a = open("1", "رمان ایرانی");
        assertEquals("رمان ایرانی", ((TextView) a.findViewById(R.id.txt_name_page)).getText().toString());
        assertEquals(List.of("خانه کودکی", "راز جنگل", "سایه‌های کوهستان", "باغ شبانه", "نامه‌های پاییزی"), names(a));

        scrollToBottom(a);
        waitFor(() -> names(a).size() == 6);
        assertEquals("مهتاب", names(a).get(5));

        a.findViewById(R.id.img_search).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen gets the category id under searchable_category.
        assertEquals("1", search.getStringExtra("searchable_category"));

        ((RecyclerView) a.findViewById(R.id.recycler_all_book)).getChildAt(1).performClick();
        // The second row, at index 1, carries book id 12, which is passed under the name of
        // IntentKey.BOOK_ID.
        Intent book = shadowOf(a).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("12", book.getStringExtra(IntentKey.BOOK_ID.name()));
    }

    @Test
    public void pagingStopsAtLastPageAndEachSortKeyOrdersTheFirstPage() {
        BooksActivity a = open("1", "رمان ایرانی");
        View progress = a.findViewById(R.id.progressBar);
        scrollToBottom(a);
        // Waiting for the progress bar to hide as well ensures the second page request has ended
        // before the next scroll is tried.
        waitFor(() -> names(a).size() == 6 && progress.getVisibility() == View.GONE);
        // A scroll after the last page must not show progress. The idle gives any stray request
        // time to add rows, so a count still at six shows that paging stopped.
        scrollToBottom(a);
        assertEquals(View.GONE, progress.getVisibility());
        idleFor(300);
        assertEquals(6, names(a).size());

        // Each key matches the row of expected titles at the same index. Each pick replaces the
        // list with the first page in the new order.
        int[] keys = {R.id.item_asc_sort_date, R.id.item_asc_sort_price, R.id.item_desc_sort_price};
        String[][] expected = {
                {"مهتاب", "نامه‌های پاییزی", "باغ شبانه", "سایه‌های کوهستان", "راز جنگل"},
                {"نامه‌های پاییزی", "خانه کودکی", "راز جنگل", "سایه‌های کوهستان", "مهتاب"},
                {"باغ شبانه", "مهتاب", "سایه‌های کوهستان", "راز جنگل", "خانه کودکی"}};
        for (int i = 0; i < keys.length; i++) {
            PopupMenu popup = sortMenu(a);
            assertTrue(popup.getMenu().findItem(keys[i]).isVisible());
            // Calls the listener the activity registered on the popup with the chosen item, as a
            // tap on that item would.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(keys[i]));
            List<String> want = List.of(expected[i]);
            // The lambda needs an effectively final copy of the expected titles, hence want.
            waitFor(() -> names(a).equals(want));
        }
        // After the last pick, descending price, the next page keeps that order, so the sixth
        // title is the first one on page two sorted the same way.
        scrollToBottom(a);
        waitFor(() -> names(a).size() == 6);
        assertEquals("نامه‌های پاییزی", names(a).get(5)); // page 2 in the chosen order
    }

    @Test
    public void sortingACategoryWithNoBooksShowsNothing() {
        // Category 7 has no books, so open() is not used: its wait for a first row would never
        // end.
        signIn("09120000001");
        AppSession.bookCategory = "7";
        BooksActivity a = Robolectric.buildActivity(BooksActivity.class).setup().get();
        // With no rows to wait on, the hidden progress bar marks the end of loading.
        waitFor(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        PopupMenu popup = sortMenu(a);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.item_asc_sort_date));
        // Sorting shows its own filter_progress indicator, and its hiding marks the end of the
        // sorted request.
        waitFor(() -> a.findViewById(R.id.filter_progress).getVisibility() == View.GONE);
        assertEquals(0, names(a).size());
    }

    @Test
    public void freeCategoryMenuHidesThePriceSorts() {
        // The price items exist in the free category's menu but are set invisible, leaving only
        // the date sorts.
        BooksActivity a = open("free", "رایگان ها");
        Menu menu = sortMenu(a).getMenu();
        assertTrue(menu.findItem(R.id.item_asc_sort_date).isVisible());
        assertTrue(menu.findItem(R.id.item_desc_sort_date).isVisible());
        assertFalse(menu.findItem(R.id.item_asc_sort_price).isVisible());
        assertFalse(menu.findItem(R.id.item_desc_sort_price).isVisible());
    }
}
