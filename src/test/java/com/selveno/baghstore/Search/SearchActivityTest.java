/*
 * Robolectric test for SearchActivity, which searches books of one category or, when the category
 * extra is "writer", searches writers. The query is sent only after a one-second pause in typing,
 * so the helper types, advances the main looper one second and then waits for the adapter. The
 * test covers found and not-found states, opening a book or writer, liking a writer, and a failed
 * request, made by stopping the test server and starting it again on the same port afterwards.
 */
package com.selveno.baghstore.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import app.logging.AppSession;
import app.logging.IntentKey;
import com.example.baghstore.R;
import com.selveno.baghstore.BookInfo.BookInfoActivity;
import com.selveno.baghstore.WriterDetails.WriterDetailsActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import shopstub.ShopServer;
import testsupport.AppTest;

/** Search, opened from a category list (its category) and from the writers list ("writer"). */
public class SearchActivityTest extends AppTest {

    /**
     * The category extra chooses what is searched: a category id for books, or "writer".
     */
    private static SearchActivity open(String category) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("searchable_category", category);
        return Robolectric.buildActivity(SearchActivity.class, start).setup().get();
    }

    /** Types the query and lets the one-second pause pass. */
    private static RecyclerView search(SearchActivity a, String query) {
        ((EditText) a.findViewById(R.id.edt_search)).setText(query);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = a.findViewById(R.id.recycler_search);
        waitFor(() -> list.getAdapter() != null);
        idleFor(50);
        return list;
    }

    @Test
    public void searchesBooksOfCategoryAndWritersAfterPauseLikesAndOpens() {
        signIn("09120000001");
        SearchActivity books = open("1");
        RecyclerView list = books.findViewById(R.id.recycler_search);
        ((EditText) books.findViewById(R.id.edt_search)).setText("باغ");
        // At 900 ms the pause has not ended, so no request has gone out: there is still no adapter
        // and the progress bar is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        idleFor(300);
        assertNull(list.getAdapter());
        assertEquals(View.VISIBLE, books.findViewById(R.id.progress_search).getVisibility());
        // Typing the same query again and waiting the full second starts the search.
        search(books, "باغ");
        assertEquals(1, list.getChildCount());
        assertEquals("باغ شبانه", ((TextView) list.getChildAt(0).findViewById(R.id.textView_book_name)).getText().toString());
        // When results are found, the not-found text is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, books.findViewById(R.id.txt_not_found).getVisibility());
        list.getChildAt(0).performClick();
        Intent book = shadowOf(books).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("1", book.getStringExtra(IntentKey.BOOK_ID.name()));

        // This query finds nothing in category 1, so the list is empty and the not-found text
        // shows.
        search(books, "دریا");
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, books.findViewById(R.id.txt_not_found).getVisibility());

        SearchActivity writers = open("writer");
        RecyclerView found = search(writers, "سیمین");
        assertEquals(1, found.getChildCount());
        found.getChildAt(0).findViewById(R.id.img_like_writer).performClick();
        // Liking the single result must record a like for writer 2 on the server.
        waitFor(() -> server.likesWriter("09120000001", 2));
        found.getChildAt(0).performClick();
        Intent details = shadowOf(writers).getNextStartedActivity();
        assertEquals(WriterDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("سیمین نیک‌نام", details.getStringExtra("author_name"));
        // Opening a writer passes the name as an extra, but the id only through
        // AppSession.writerId.
        assertEquals(2, AppSession.writerId);

        // The port is kept so the server can be restarted where the client expects it.
        int port = server.port();
        server.stop(); // the writer search request fails
        try {
            SearchActivity failed = open("writer");
            // A failed request must end with an empty list, the progress bar hidden and the
            // not-found text showing.
            assertEquals(0, search(failed, "سیمین").getChildCount());
            assertEquals(View.INVISIBLE, failed.findViewById(R.id.progress_search).getVisibility());
            assertEquals(View.VISIBLE, failed.findViewById(R.id.txt_not_found).getVisibility());
        } finally {
            // Restarted even if an assertion fails, so later tests still find a running server.
            server = ShopServer.start(port);
        }
    }
}
