/*
 * Robolectric test for the new-message form, covering the subject spinner, the characters-left
 * counter, refusal of blank text and a successful send. The send must close the activity, show a
 * toast and create a new group on the server named after the chosen subject, holding the message.
 */
package com.selveno.baghstore.SendMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import com.example.baghstore.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import testsupport.AppTest;

/** New message form, opened from the more tab or the message list. */
public class SendMessageActivityTest extends AppTest {
    private static final String SARA = "09120000001";

    @Test
    public void countsRefusesEmptyAndSendsWithSubject() {
        signIn(SARA);
        SendMessageActivity a = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
        Spinner subjects = a.findViewById(R.id.sp_subject);
        // The spinner offers 6 subjects.
        assertEquals(6, subjects.getCount());
        EditText text = a.findViewById(R.id.edt_message_text);
        TextView counter = a.findViewById(R.id.textView_counter_character);
        // The counter shows characters left: 4 letters leave 696, so the limit is 700, and 710
        // characters show 0 rather than a negative number.
        text.setText("x".repeat(710));
        assertEquals("0", counter.getText().toString());
        text.setText("سلام");
        assertEquals("696", counter.getText().toString());

        // Blank text counts as empty: the form shows an error and stays open.
        text.setText("   ");
        a.findViewById(R.id.btn_send_new_message).performClick();
        assertEquals("مقداری را وارد کنید", String.valueOf(text.getError()));
        idleFor(200);
        assertFalse(a.isFinishing());
        // The user starts with one group, so the count of 1 proves nothing was sent.
        assertEquals(1, server.messageGroups(SARA).size());

        // Subject index 1 names the new group, which the test expects to come first in the
        // server's list.
        subjects.setSelection(1);
        text.setText("دکمه دانلود کار نمی‌کند.");
        a.findViewById(R.id.btn_send_new_message).performClick();
        waitFor(a::isFinishing);
        assertEquals("پیام شما ارسال شد", ShadowToast.getTextOfLatestToast());
        List<String> groups = server.messageGroups(SARA);
        assertEquals("گزارش باگ", groups.get(0));
        assertEquals(List.of("دکمه دانلود کار نمی‌کند."), server.messages(SARA, "گزارش باگ"));
    }
}
