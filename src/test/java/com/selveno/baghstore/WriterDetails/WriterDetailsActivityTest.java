/*
 * Opens WriterDetailsActivity for writer 2 as a signed-in user and checks the whole round trip.
 * The writer's name, biography, like count and books must show. Liking and unliking must change
 * both the screen and ShopServer. A book row must open BookInfoActivity, and the back button must
 * return a result. The writer id arrives through AppSession.writerId, while the shown name arrives
 * as the author_name extra.
 */
package com.selveno.baghstore.WriterDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppSession;
import app.logging.IntentKey;
import com.example.baghstore.R;
import com.selveno.baghstore.BookInfo.BookInfoActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import testsupport.AppTest;

/** Writer details, opened from a writer row (which leaves AppSession.writerId). */
public class WriterDetailsActivityTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(Activity a) {
        // Reads which drawable resource the like image was last set from, through Robolectric's
        // shadow, so the filled heart and the bordered heart can be told apart.
        return shadowOf(((ImageView) a.findViewById(R.id.likeImage)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsWriterAndBooksTogglesLikeAndReturnsChange() {
        signIn("09120000001");
        AppSession.writerId = 2;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WriterDetailsActivity.class)
                .putExtra("author_name", "سیمین نیک‌نام");
        WriterDetailsActivity a = Robolectric.buildActivity(WriterDetailsActivity.class, start).setup().get();
        RecyclerView books = a.findViewById(R.id.recycler_writer_books);
        waitFor(() -> text(a, R.id.txt_name_writer).length() > 0 && books.getAdapter() != null);
        assertEquals("سیمین نیک‌نام", text(a, R.id.txt_name_writer));
        assertEquals("نویسنده و مترجم، با بیش از ده کتاب.", text(a, R.id.pager_writer));
        assertEquals("کتاب های سیمین نیک‌نام", text(a, R.id.textView_author_book));
        // ShopServer reports a writer's likes as the seeded count plus one for each user whose
        // liked_writers holds the id.
        assertEquals("31", text(a, R.id.txt_count_like));
        assertEquals(R.drawable.ic_favorite_border, icon(a));
        // ShopServer's books_writer case returns every book whose writers list contains the id.
        // For writer 2 that is four books.
        assertEquals(4, books.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, books.getVisibility());

        a.findViewById(R.id.likeImage).performClick();
        // The count and the icon change on the click itself, before any answer arrives. The server
        // only catches up later, hence the waitFor.
        assertEquals("32", text(a, R.id.txt_count_like));
        assertEquals(R.drawable.ic_favorite, icon(a));
        waitFor(() -> server.likesWriter("09120000001", 2));
        // A second click undoes the like, because ShopServer's writer_like removes the id if it is
        // present and adds it otherwise.
        a.findViewById(R.id.likeImage).performClick();
        assertEquals("31", text(a, R.id.txt_count_like));
        waitFor(() -> !server.likesWriter("09120000001", 2));

        waitFor(() -> books.getChildCount() > 0);
        books.getChildAt(0).performClick();
        Intent book = shadowOf(a).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), book.getComponent().getClassName());
        // Any of the writer's four book ids is accepted, so the test does not depend on the order
        // of the list.
        assertTrue(java.util.List.of("2", "8", "15", "16").contains(book.getStringExtra(IntentKey.BOOK_ID.name())));

        a.findViewById(R.id.ic_back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // change_liked comes back true even though the two clicks left the like state where it
        // started.
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("change_liked", false));
        assertFalse(server.likesWriter("09120000001", 2));
    }
}
