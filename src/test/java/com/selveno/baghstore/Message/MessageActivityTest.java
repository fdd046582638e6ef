/*
 * Robolectric tests for MessageActivity, which shows a notice list and a message-group list under
 * two switchable tabs. The first test opens it from MainActivity's message icon so that the
 * started intent carries the same extras the app passes; the second builds the intent by hand for
 * a user with no groups. Both tests add a group on the server and run a pause-to-resume lifecycle
 * cycle, which is expected to reload the lists.
 */
package com.selveno.baghstore.Message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import com.example.baghstore.R;
import com.selveno.baghstore.Main.MainActivity;
import app.logging.AppSession;
import app.network.ApiClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import testsupport.AppTest;

/** Messages and notices, opened by the home tab's message icon. */
public class MessageActivityTest extends AppTest {
    private static final String SARA = "09120000001";

    /**
     * Reads the view's text as a String; the view must be a TextView.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Returns -1 while the list has no adapter, so a test can tell "not loaded yet" from a loaded
     * empty list, which counts 0.
     */
    private static int count(MessageActivity a, int recycler) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(recycler)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    @Test
    public void listsBothTabsOpensThreadAndNewMessageAndReloads() throws Exception {
        signIn(SARA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A badge of 4 means the home data has loaded, and the test expects it to be made up of 3
        // notices and 1 message.
        waitFor(() -> "4".equals(text(main.findViewById(R.id.txt_number_notification))));
        main.findViewById(R.id.img_message).performClick();
        // Builds MessageActivity from the intent the icon started, so the notice and message
        // counts come from MainActivity's own extras.
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        MessageActivity a = c.get();
        assertEquals("3 1", text(a.findViewById(R.id.textView_number_notice)) + " " + text(a.findViewById(R.id.textView_number_message)));
        waitFor(() -> count(a, R.id.recycler_message) == 1 && count(a, R.id.recycler_notice) == 3);

        a.findViewById(R.id.layout_notice).performClick();
        // The notice tab shows the notice list, makes the message list INVISIBLE and removes the
        // new-message button with GONE; the three visibilities are joined into one string so one
        // assertion shows them all.
        assertEquals(View.VISIBLE + " " + View.INVISIBLE + " " + View.GONE, a.findViewById(R.id.recycler_notice).getVisibility() + " "
                + a.findViewById(R.id.recycler_message).getVisibility() + " " + a.findViewById(R.id.floatingButton_message).getVisibility());
        a.findViewById(R.id.layout_message).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.recycler_message).getVisibility());

        // Lets the list lay out its rows first; findViewHolderForAdapterPosition returns null for
        // a row that has not been bound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((RecyclerView) a.findViewById(R.id.recycler_message)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent thread = shadowOf(a).getNextStartedActivity();
        // The regex drops everything up to the last dot of the short class name, leaving the bare
        // class name; the title extra and AppSession.messageGroupId must both describe the first
        // group.
        assertEquals("MessageDetailsActivity مشکل در دانلود 1", thread.getComponent().getShortClassName().replaceAll(".*\\.", "")
                + " " + thread.getStringExtra("title") + " " + AppSession.messageGroupId);
        // The floating button opens the new-message form.
        a.findViewById(R.id.floatingButton_message).performClick();
        assertEquals("com.selveno.baghstore.SendMessage.SendMessageActivity", started(a));

        // Adds a second group on the server; the running activity does not show it until the
        // lifecycle cycle below.
        ApiClient.getApi().createMessageGroup(SARA, "سایر", "سلام").execute();
        c.pause().stop().restart().start().resume();
        waitFor(() -> count(a, R.id.recycler_message) == 2);
    }

    @Test
    public void noGroupsShowsEmptyPanelUntilOneIsSent() throws Exception {
        signIn("09120000004");
        // Notice and message counts come as intent extras, as MainActivity would pass them: 2
        // notices and no messages.
        Intent intent = new Intent().putExtra("notice", 2).putExtra("message", 0);
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class, intent).setup();
        MessageActivity a = c.get();
        // count must be 0, not -1, so the message adapter has to exist with no rows before the
        // empty panel is checked.
        waitFor(() -> count(a, R.id.recycler_message) == 0 && count(a, R.id.recycler_notice) == 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_empty_messages).getVisibility());

        ApiClient.getApi().createMessageGroup("09120000004", "سایر", "سلام").execute();
        c.pause().stop().restart().start().resume();
        waitFor(() -> count(a, R.id.recycler_message) == 1);
        // The empty panel must go away with GONE once a group exists.
        assertEquals(View.GONE, a.findViewById(R.id.layout_empty_messages).getVisibility());
    }
}
