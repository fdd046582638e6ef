/*
 * Tests the all-comments screen for book 1 against the test server. It covers listing with reply
 * toggles, posting comments and replies, and liking both. It also covers input limits in each mode
 * and the sort menu. open builds the activity with the book id extra and waits until the adapter
 * holds the expected number of rows. item forces a layout so that holders exist before it looks
 * one up by adapter position.
 */
package com.selveno.baghstore.AllComment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.IntentKey;
import app.network.ApiClient;
import com.example.baghstore.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import testsupport.AppTest;

/** All comments. */
public class CommentsActivityTest extends AppTest {

    private CommentsActivity open(int count) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra(IntentKey.BOOK_ID.name(), "1");
        CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        // The adapter can still be null right after setup, so it is checked before its count is
        // read.
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == count);
        return activity;
    }

    private static RecyclerView list(CommentsActivity a) { return a.findViewById(R.id.recycler_all_comment); }

    private static View item(CommentsActivity a, int position, int id) {
        // A RecyclerView has no holders until it is laid out. The 5000 px height leaves room for
        // every row, so findViewHolderForAdapterPosition does not return null for a row off
        // screen.
        list(a).measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list(a).layout(0, 0, 1000, 5000);
        return list(a).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(View view) { return ((TextView) view).getText().toString(); }

    private static EditText field(CommentsActivity a) { return a.findViewById(R.id.editText_comment); }

    @Test
    public void listsCommentsSendsCommentAndReplyAndLikes() {
        signIn("09120000001");
        CommentsActivity a = open(2);
        assertEquals("3.0", text(item(a, 0, R.id.textView_numerical_rate)));
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list(a).getAdapter();
        RecyclerView.ViewHolder recycled = adapter.createViewHolder(list(a), adapter.getItemViewType(0));
        adapter.bindViewHolder(recycled, 0); // no replies
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.textView_show_answers).getVisibility());
        adapter.bindViewHolder(recycled, 1);
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.textView_show_answers).getVisibility());

        ((RatingBar) a.findViewById(R.id.rate_book)).setRating(3);
        // A rating is set above because comment mode refuses to post without one, as the second
        // test shows.
        field(a).setText("nice");
        a.findViewById(R.id.btn_post_comment).performClick();
        // The new comment comes first in the server's list for book 1.
        waitFor(() -> server.comments("1").get(0).equals("nice"));

        item(a, 0, R.id.imageView_like).performClick();
        // Row positions are not comment ids: the first row's like is recorded for comment 3, and
        // the reply's like for comment 2.
        waitFor(() -> server.likes("3") == 1);
        assertEquals("1", text(item(a, 0, R.id.textView_number_liked)));

        item(a, 1, R.id.textView_show_answers).performClick();
        RecyclerView replies = (RecyclerView) item(a, 1, R.id.recycler_replies);
        assertEquals(View.VISIBLE, replies.getVisibility());
        // measure(0, 0) is UNSPECIFIED in both directions. The explicit layout that follows gives
        // the nested list a size, so its rows exist.
        replies.measure(0, 0);
        replies.layout(0, 0, 1000, 1000);
        replies.getChildAt(0).findViewById(R.id.imageView_like).performClick();
        waitFor(() -> server.likes("2") == 1);
        // A second tap on the same toggle hides the replies again.
        item(a, 1, R.id.textView_show_answers).performClick();
        assertEquals(View.GONE, replies.getVisibility());

        // Send answer switches the shared input to reply mode, which hides the rating bar; posting
        // returns it to comment mode.
        item(a, 0, R.id.textView_send_answer).performClick();
        waitFor(() -> a.findViewById(R.id.rate_book).getVisibility() == View.GONE);
        field(a).setText("an answer");
        a.findViewById(R.id.btn_post_comment).performClick();
        waitFor(() -> a.findViewById(R.id.rate_book).getVisibility() == View.VISIBLE);
        // A fresh screen reloads from the server and now has three rows. The row at position 1
        // counts the new reply in its show-answers text.
        CommentsActivity reopened = open(3);
        assertTrue(text(item(reopened, 1, R.id.textView_show_answers)).contains("1"));

        a.findViewById(R.id.img_back).performClick();
        // Leaving after a like finishes with RESULT_OK and changed_like set to true.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("changed_like", false));
    }

    @Test
    public void replyModeHasItsHintAndLimitAndCommentModeNeedsRating() {
        signIn("09120000001");
        CommentsActivity a = open(2);
        TextView counter = a.findViewById(R.id.textView_counter_character);
        // Reply mode is entered from row 0 and awaited through the close-reply view becoming
        // visible.
        item(a, 0, R.id.textView_send_answer).performClick();
        waitFor(() -> a.findViewById(R.id.img_close_reply).getVisibility() == View.VISIBLE);
        // The reply hint ends with the name of the commenter shown in row 0.
        assertTrue(field(a).getHint().toString().endsWith(text(item(a, 0, R.id.textView_name))));
        assertEquals(View.GONE, a.findViewById(R.id.rate_book).getVisibility());
        // A second screen checks comment mode's counter without leaving reply mode on the first
        // screen.
        CommentsActivity other = open(2); // another screen, in comment mode
        field(other).setText("abc");
        // Comment mode allows 1200 characters, so 1200 - 3 = 1197 remain after three typed.
        assertEquals("1197", text(other.findViewById(R.id.textView_counter_character)));
        // Reply mode caps input at 300, so 400 characters are cut to 300 and the counter shows 0
        // left.
        field(a).setText("x".repeat(400));
        assertEquals(300, field(a).length());
        assertEquals("0", text(counter));
        field(a).setText("");
        // An empty reply is refused locally: the field gets an error and no progress is shown, so
        // no request starts.
        a.findViewById(R.id.btn_post_comment).performClick();
        assertNotNull(field(a).getError());
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());

        // Closing reply mode restores the rating bar and the full 1200 counter.
        a.findViewById(R.id.img_close_reply).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rate_book).getVisibility());
        assertEquals("1200", text(counter));
        // The 1300 characters are cut to 1200. With no rating set the post is refused, so the
        // server still has only its two comments.
        field(a).setText("y".repeat(1300));
        assertEquals(1200, field(a).length());
        a.findViewById(R.id.btn_post_comment).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
        assertEquals(2, server.comments("1").size());
    }

    @Test
    public void sortMenuOrdersByLikesRateAndDate() throws Exception {
        signIn("09120000001");
        // A third comment rated 5 by another user is sent through the API before the screen opens,
        // which makes it the newest.
        ApiClient.getApi().sendBookComment("1", "09120000004", 5f, "newest").execute();
        CommentsActivity a = open(3);
        int[] sorts = {R.id.item_sort_most_like, R.id.item_sort_lowest_rate, R.id.item_sort_most_rate, R.id.item_sort_newest};
        // The comments are rated 3.0, 4.5 and the new 5.0. Each string lists the rows' rates from
        // top to bottom, for most liked, lowest rate, highest rate and newest in that order.
        String[] expected = {"4.5 5.0 3.0", "3.0 4.5 5.0", "5.0 4.5 3.0", "5.0 3.0 4.5"};
        for (int i = 0; i < sorts.length; i++) {
            a.findViewById(R.id.image_filter_books).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // Selects the sort by calling the popup's own item listener with that menu item.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(sorts[i]));
            String order = "";
            for (int p = 0; p < 3; p++) order += (p > 0 ? " " : "") + text(item(a, p, R.id.textView_numerical_rate));
            assertEquals(expected[i], order);
        }
    }
}
