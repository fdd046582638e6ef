/*
 * Robolectric test for MessageDetailsActivity, which lists the messages of one group and sends an
 * answer to it. It sets up what a click in MessageActivity leaves behind: the group id in
 * AppSession and the subject as the title extra. The test checks that an empty answer is refused
 * in place and that a sent answer shows up in the list, clears the field and reaches the server.
 */
package com.selveno.baghstore.MessageDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.example.baghstore.R;
import app.logging.AppSession;
import org.junit.Test;
import org.robolectric.Robolectric;
import testsupport.AppTest;

/** A thread opened from a message group, as MessageActivity's row leaves it. */
public class MessageDetailsActivityTest extends AppTest {
    /**
     * SUBJECT is the title of group 1, and the server keys a thread's messages by phone and
     * subject.
     */
    private static final String SARA = "09120000001", SUBJECT = "مشکل در دانلود";

    @Test
    public void listsThreadRefusesEmptyAnswerAndSendsOne() {
        signIn(SARA);
        // Must be set before the activity is built, because the thread to load is taken from this
        // static field rather than from the intent.
        AppSession.messageGroupId = 1;
        MessageDetailsActivity a = Robolectric.buildActivity(MessageDetailsActivity.class,
                new Intent().putExtra("title", SUBJECT)).setup().get();
        assertEquals(SUBJECT, ((TextView) a.findViewById(R.id.textView_title)).getText().toString());
        RecyclerView list = a.findViewById(R.id.recycler_message_details);
        // Group 1 starts with two messages.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        EditText answer = a.findViewById(R.id.edt_answer);
        a.findViewById(R.id.btn_send_answer).performClick();
        // The empty answer is refused with an error on the field, and the send button stays
        // enabled so the user can try again.
        assertEquals("لطفا جواب خود را بنویسید", String.valueOf(answer.getError()));
        assertTrue(a.findViewById(R.id.btn_send_answer).isEnabled());

        answer.setText("ممنون، درست شد.");
        a.findViewById(R.id.btn_send_answer).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("", answer.getText().toString());
        // The new answer must be stored third, after the two existing messages, and the list must
        // grow to 3 while the field is emptied.
        List<String> sent = server.messages(SARA, SUBJECT);
        assertEquals(3, sent.size());
        assertEquals("ممنون، درست شد.", sent.get(2));
    }
}
