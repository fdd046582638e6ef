/*
 * Tests the all-writers screen: paging on scroll, liking a writer, opening search, and opening
 * writer details. It also checks that the list reloads only when the details screen reports a
 * changed like. The first page shows five writers, and scrolling to the end adds a sixth. A reload
 * must start from the first page again.
 */
package com.selveno.baghstore.AllWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppSession;
import app.network.ApiClient;
import com.example.baghstore.R;
import com.selveno.baghstore.WriterDetails.WriterDetailsActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import testsupport.AppTest;

/** All writers, opened from the home tab's writers link. */
public class WritersActivityTest extends AppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesLikesOpensDetailsAndReloadsAfterAChangedLike() throws Exception {
        signIn("09120000001");
        WritersActivity a = Robolectric.buildActivity(WritersActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_all_writer);
        waitFor(() -> list.getChildCount() == 5);
        assertEquals("محمود باغبان", text(list.getChildAt(0), R.id.txt_name_writer));

        ((NestedScrollView) a.findViewById(R.id.layout_container_recycler)).scrollTo(0, 100000);
        // Scrolling the NestedScrollView to its end loads the next page, which adds one writer.
        waitFor(() -> list.getChildCount() == 6);
        assertEquals("نرگس کوهی", text(list.getChildAt(5), R.id.txt_name_writer));

        // Liking the third row raises its count to 8 and records the like for writer 3 on the
        // server.
        list.getChildAt(2).findViewById(R.id.img_like_writer).performClick();
        waitFor(() -> server.likesWriter("09120000001", 3));
        assertEquals("8", text(list.getChildAt(2), R.id.txt_count_like));

        a.findViewById(R.id.layout_writers_search).performClick();
        assertEquals("writer", shadowOf(a).getNextStartedActivity().getStringExtra("searchable_category"));

        // Opening details stores the writer id in AppSession and passes the name as an extra. The
        // activity is started for a result, so the like state comes back to this screen.
        list.getChildAt(1).performClick();
        ShadowActivity.IntentForResult details = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WriterDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals("سیمین نیک‌نام", details.intent.getStringExtra("author_name"));
        assertEquals(2, AppSession.writerId);

        View progress = a.findViewById(R.id.progressBar);
        // A result with change_liked false leaves the list alone, so no progress bar appears.
        shadowOf(a).receiveResult(details.intent, Activity.RESULT_OK, new Intent().putExtra("change_liked", false));
        assertEquals(View.GONE, progress.getVisibility());
        list.getChildAt(1).performClick();
        details = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("31", text(list.getChildAt(1), R.id.txt_count_like));
        // The like is sent through the API directly, as the details screen would send it. The
        // server count goes from 31 to 32 while the list still shows 31.
        assertTrue(ApiClient.getApi().likeWriter("09120000001", 2).execute().body().getSuccess()); // liked on the details screen
        // change_liked true shows progress and reloads from the first page, giving five rows
        // again, and the row now shows the server's 32.
        shadowOf(a).receiveResult(details.intent, Activity.RESULT_OK, new Intent().putExtra("change_liked", true));
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(5, list.getChildCount()); // the first page again, not a page past the last
        assertEquals("32", text(list.getChildAt(1), R.id.txt_count_like));
    }
}
