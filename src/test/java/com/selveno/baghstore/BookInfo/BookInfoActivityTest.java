/*
 * Tests the book details screen for a signed-in user. It covers labels that depend on whether a
 * book is in the basket, bought, outdated or free, and toggling the basket and library. It also
 * covers comments, downloading before reading, tab state across recreation, and the profile check
 * before commenting. open builds the activity with the book id extra and waits for two things:
 * text on the basket button and listed recommended books. clickBasket taps that button and waits
 * for it to be enabled again with the next expected label.
 */
package com.selveno.baghstore.BookInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;
import java.nio.file.Files;

import app.logging.AppSession;
import app.logging.FileNameUtils;
import app.logging.IntentKey;
import com.example.baghstore.R;
import com.selveno.baghstore.AllComment.CommentsActivity;
import com.selveno.baghstore.EditUser.EditActivity;
import com.selveno.baghstore.PdfViewer.PdfViewerActivity;
import com.selveno.baghstore.WriterDetails.WriterDetailsActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import testsupport.AppTest;

/** Book details. */
public class BookInfoActivityTest extends AppTest {
    /**
     * Expected texts for the basket button, the read button and the price. The assertions show
     * which is which; for example, the basket button shows DEL_BASKET once the book is in the
     * basket.
     */
    static final String ADD_BASKET = "\u0627\u0641\u0632\u0648\u062f\u0646 \u0628\u0647 \u0633\u0628\u062f \u062e\u0631\u06cc\u062f";
    static final String DEL_BASKET = "\u062d\u0630\u0641 \u0627\u0632 \u0633\u0628\u062f \u062e\u0631\u06cc\u062f";
    static final String ADD_LIB = "\u0627\u0641\u0632\u0648\u062f\u0646 \u0628\u0647 \u06a9\u062a\u0627\u0628\u062e\u0627\u0646\u0647 \u0645\u0646";
    static final String DEL_LIB = "\u062d\u0630\u0641 \u0627\u0632 \u06a9\u062a\u0627\u0628\u062e\u0627\u0646\u0647 \u0645\u0646";
    static final String READ = "\u062e\u0648\u0627\u0646\u062f\u0646 \u06a9\u062a\u0627\u0628";
    static final String UPDATE = "\u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u06a9\u062a\u0627\u0628";
    /**
     * SAMPLE keeps its leading and trailing spaces because the button text is compared exactly.
     */
    static final String SAMPLE = " \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0645\u0648\u0646\u0647 \u06a9\u062a\u0627\u0628 ";
    static final String FREE = "\u0631\u0627\u06cc\u06af\u0627\u0646";
    static final String BOUGHT = "\u062e\u0631\u06cc\u062f\u0627\u0631\u06cc \u0634\u062f\u0647";

    private BookInfoActivity open(String bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class).putExtra(IntentKey.BOOK_ID.name(), bookId);
        BookInfoActivity activity = Robolectric.buildActivity(BookInfoActivity.class, intent).setup().get();
        waitFor(() -> text(activity, R.id.btn_add_basket).length() > 0 && items(activity, R.id.recycler_recommended_books) > 0);
        return activity;
    }

    private static String text(BookInfoActivity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * A null adapter counts as zero items, so open can poll before the list is set up.
     */
    private static int items(BookInfoActivity a, int id) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(id)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static void clickBasket(BookInfoActivity a, String expectedLabel) {
        a.findViewById(R.id.btn_add_basket).performClick();
        // Waiting for the button to be enabled as well as relabelled keeps the next click from
        // landing while the last one is still pending.
        waitFor(() -> a.findViewById(R.id.btn_add_basket).isEnabled() && text(a, R.id.btn_add_basket).equals(expectedLabel));
    }

    @Test
    public void showsBookChangesBasketAndCommentsAndOpensAllComments() {
        signIn("09120000001");
        BookInfoActivity a = open("4");
        assertEquals("\u0633\u0627\u06cc\u0647\u200c\u0647\u0627\u06cc \u06a9\u0648\u0647\u0633\u062a\u0627\u0646", text(a, R.id.textView_book_name));
        // The writers list fills separately from the main details, so it has its own wait for two
        // writers.
        waitFor(() -> items(a, R.id.recycler_writer_name) == 2);
        // The price text ends with a space, and this discounted book also shows a 10% poster.
        assertEquals("34,200 \u062a\u0648\u0645\u0627\u0646 ", text(a, R.id.txt_price_book));
        assertEquals("10%", text(a, R.id.textview_discount_in_poster));
        assertEquals(SAMPLE, text(a, R.id.button_show_book));
        // The pager opens on page 1, whose fragment ViewPager2 tags f1; its text is read only once
        // that fragment exists.
        assertEquals(1, ((ViewPager2) a.findViewById(R.id.view_pager_book_info)).getCurrentItem());
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("f1") != null);
        assertEquals("کوه و تاریخ.",
                ((TextView) a.getSupportFragmentManager().findFragmentByTag("f1").requireView().findViewById(R.id.txt_pager)).getText().toString());
        ((RecyclerView) a.findViewById(R.id.recycler_writer_name)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap goes through WriterAdapter, which stores writer id 1 in AppSession before the
        // details screen starts.
        assertEquals(WriterDetailsActivity.class.getName(), started(a));
        assertEquals(1, AppSession.writerId);

        // The flag is cleared first, so the assertion shows that adding to the basket sets it.
        AppSession.discountPending = false;
        clickBasket(a, DEL_BASKET);
        assertTrue(server.basket("09120000001").contains("4"));
        assertTrue(AppSession.discountPending);
        // A second click takes the book out again and restores the add label.
        clickBasket(a, ADD_BASKET);
        assertFalse(server.basket("09120000001").contains("4"));

        ((RatingBar) a.findViewById(R.id.rate_book)).setRating(4);
        ((EditText) a.findViewById(R.id.editText_comment)).setText("good one");
        a.findViewById(R.id.btn_post_comment).performClick();
        // The posted comment shows up in the list and the input is cleared.
        waitFor(() -> items(a, R.id.recycler_comment_all) == 1);
        assertEquals("good one", server.comments("4").get(0));
        assertEquals("", text(a, R.id.editText_comment));

        a.findViewById(R.id.txt_all_comment).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra(IntentKey.BOOK_ID.name()));
    }

    @Test
    public void labelsFollowConditionAndPriceAndLibraryButtonToggles() {
        signIn("09120000001");
        // Book 5 is in this user's basket. It shows the sample button, the remove-from-basket
        // label, full price 25,000 and no discount poster.
        BookInfoActivity inBasket = open("5");
        assertEquals(SAMPLE, text(inBasket, R.id.button_show_book));
        assertEquals(DEL_BASKET, text(inBasket, R.id.btn_add_basket));
        assertEquals("25,000 \u062a\u0648\u0645\u0627\u0646 ", text(inBasket, R.id.txt_price_book));
        assertEquals(View.GONE, inBasket.findViewById(R.id.layout_discount_poster).getVisibility());

        // Book 3 is bought but outdated, so the read button offers an update. The price shows the
        // bought label with no discounted price, and the basket button acts on the library
        // instead.
        BookInfoActivity outdated = open("3");
        assertEquals(UPDATE, text(outdated, R.id.button_show_book));
        assertEquals(BOUGHT, text(outdated, R.id.txt_price_book));
        assertEquals(View.GONE, outdated.findViewById(R.id.txt_discounted_price).getVisibility());
        assertEquals(DEL_LIB, text(outdated, R.id.btn_add_basket));

        // Book 6 is free, so it shows the read label and the add-to-library label.
        BookInfoActivity free = open("6");
        assertEquals(FREE, text(free, R.id.txt_price_book));
        assertEquals(READ, text(free, R.id.button_show_book));
        assertEquals(ADD_LIB, text(free, R.id.btn_add_basket));
        // libraryDirty is cleared so the first toggle can be seen setting it. The three clicks
        // add, remove and add again, each checked on the server.
        AppSession.libraryDirty = false;
        clickBasket(free, DEL_LIB);
        assertTrue(server.library("09120000001").contains("6"));
        assertTrue(AppSession.libraryDirty);
        clickBasket(free, ADD_LIB);
        assertFalse(server.library("09120000001").contains("6"));
        clickBasket(free, DEL_LIB);
        assertTrue(server.library("09120000001").contains("6"));

        // The second signed-in user's book 1, held in deactivated, shows as bought but outside the
        // library, so the button offers adding it back.
        signIn("09120000004");
        BookInfoActivity deactivated = open("1");
        assertEquals(READ, text(deactivated, R.id.button_show_book));
        assertEquals(BOUGHT, text(deactivated, R.id.txt_price_book));
        assertEquals(ADD_LIB, text(deactivated, R.id.btn_add_basket));
        clickBasket(deactivated, DEL_LIB);
        assertTrue(server.library("09120000004").contains("1"));
    }

    @Test
    public void readDownloadsMissingOrOutdatedBookOrSampleAndOpensReader() throws Exception {
        signIn("09120000001");
        // Book 3 gets an old copy written before its click, while no file exists for 2 or 4. Each
        // click must write a file longer than the old copy before the reader opens.
        for (String id : new String[]{"2", "3", "4"}) {
            BookInfoActivity a = open(id);
            // The path is built as the screen builds it: the .temp external files directory, a
            // name from FileNameUtils, and .ttf.
            File file = new File(a.getExternalFilesDir(".temp"), FileNameUtils.buildFileName(id) + ".ttf");
            if (id.equals("3")) Files.write(file.toPath(), "old copy".getBytes());
            a.findViewById(R.id.button_show_book).performClick();
            Intent[] next = new Intent[1];
            // The one-element array lets the lambda hand the found intent out, because a lambda
            // may only read effectively final locals.
            waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
            assertEquals(PdfViewerActivity.class.getName(), next[0].getComponent().getClassName());
            assertEquals(id, next[0].getStringExtra(IntentKey.BOOK_ID.name()));
            // The reader receives the book id, the signed-in phone as code and a non-empty
            // password.
            assertEquals("09120000001", next[0].getStringExtra("code"));
            assertFalse(next[0].getStringExtra("book_password").isEmpty());
            assertTrue(file.length() > "old copy".length());
        }
        // After the update, a freshly opened book 3 shows the read label, so the new copy counts
        // as current.
        waitFor(() -> READ.equals(text(open("3"), R.id.button_show_book)));
    }

    @Test
    public void updateThatCannotBeSavedOpensNoReaderAndStaysAnUpdate() {
        signIn("09120000001");
        BookInfoActivity a = open("3");
        File file = new File(a.getExternalFilesDir(".temp"), FileNameUtils.buildFileName("3") + ".ttf");
        // The target path is turned into a non-empty directory, which the download cannot replace
        // with a file.
        assertTrue(new File(file, "in-the-way").mkdirs()); // the download cannot be written there
        a.findViewById(R.id.button_show_book).performClick();
        // The button is disabled while the download runs and enabled again once it fails.
        assertFalse(a.findViewById(R.id.button_show_book).isEnabled());
        waitFor(() -> a.findViewById(R.id.button_show_book).isEnabled());
        // The extra idle time gives any late start of the reader a chance to show up before the
        // test checks that none started.
        idleFor(300);
        assertNull(shadowOf(a).getNextStartedActivity());
        // A freshly opened screen still offers the update.
        assertEquals(UPDATE, text(open("3"), R.id.button_show_book));
    }

    @Test
    public void detailTabsSurviveRecreation() {
        signIn("09120000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookInfoActivity.class).putExtra(IntentKey.BOOK_ID.name(), "4");
        // The controller is kept so the same activity can be recreated, as on a configuration
        // change.
        ActivityController<BookInfoActivity> controller = Robolectric.buildActivity(BookInfoActivity.class, intent).setup();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("f1") != null);
        controller.recreate();
        // After recreation the f1 fragment is looked up again by tag. Its view can be null until
        // it is restored, so that is checked before its summary text is compared.
        waitFor(() -> {
            Fragment summary = controller.get().getSupportFragmentManager().findFragmentByTag("f1");
            return summary != null && summary.getView() != null
                    && "کوه و تاریخ.".contentEquals(((TextView) summary.requireView().findViewById(R.id.txt_pager)).getText());
        });
    }

    @Test
    public void invalidUsernameLoadsProfileAndOpensEditor() {
        // For this user, posting a comment shows a dialog instead of sending, and its neutral
        // button leads on to the profile editor.
        signIn("09120000002");
        BookInfoActivity a = open("1");
        a.findViewById(R.id.btn_post_comment).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        String[] next = new String[1];
        // After the neutral button, EditActivity starts and AppSession.userName holds the server
        // profile's user_name.
        waitFor(() -> (next[0] = started(a)) != null);
        assertEquals(EditActivity.class.getName(), next[0]);
        assertEquals(server.profile("09120000002").get("user_name"), AppSession.userName);
    }
}
