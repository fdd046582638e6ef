/*
 * Robolectric tests for the library tab, reached by selecting it in MainActivity's bottom
 * navigation for a signed-in user. Rows are found by book name among the list's laid-out children,
 * and book files are looked up where the app keeps downloads: under the external ".temp"
 * directory, with a name from FileNameUtils.buildFileName and a .ttf suffix. The tests cover row
 * labels, opening details, reading, which downloads first when the file is missing or when an
 * update is offered, a failed save, offline reading, confirmed deactivation and the empty panel.
 * Server state is read back through the test server's library method.
 */
package com.selveno.baghstore.MyLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.logging.AppSession;
import app.logging.FileNameUtils;
import com.example.baghstore.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selveno.baghstore.BookInfo.BookInfoActivity;
import com.selveno.baghstore.Main.MainActivity;
import com.selveno.baghstore.PdfViewer.PdfViewerActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import testsupport.AppTest;

/** My library, as MainActivity's library tab for a signed-in user. */
public class LibraryFragmentTest extends AppTest {
    private static final String SARA = "09120000001";
    /**
     * Kept as fields so a test can drive the lifecycle (pause and resume) of the same activity it
     * searches rows in.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView list;

    /**
     * Waits for the given number of laid-out children, so after it returns every expected row can
     * be found by row().
     */
    private void openLibrary(String phone, int books) {
        signIn(phone);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.tab_library);
        list = main.findViewById(R.id.recycler_my_library);
        waitFor(() -> list.getChildCount() == books);
    }

    /**
     * Only rows that are currently laid out can be found; a name not on screen fails the test.
     */
    private View row(String bookName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (((TextView) v.findViewById(R.id.textView_book_name)).getText().toString().equals(bookName)) return v;
        }
        throw new AssertionError("no row " + bookName);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds the path only; the file may or may not exist.
     */
    private File bookFile(String id) {
        return new File(main.getExternalFilesDir(".temp"), FileNameUtils.buildFileName(id) + ".ttf");
    }

    /**
     * Polls, because the activity is started only after an asynchronous step such as a download
     * has finished.
     */
    private Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void listsBooksOpensDetailsAndReadDownloadsThenOpensReader() {
        openLibrary(SARA, 3);
        View free = row("نامه\u200cهای پاییزی"), bought = row("دریای خاموش"), kite = row("پرواز بادبادک");
        // A free book and a bought book get different condition texts, and the bought one's read
        // button offers an update instead of plain reading.
        assertEquals("رایگان", text(free, R.id.textView_condition));
        assertEquals("خواندن رمان", text(free, R.id.btn_read));
        assertEquals("خریداری شده", text(bought, R.id.textView_condition));
        assertEquals("بروزرسانی رمان", text(bought, R.id.btn_read));
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.lin_empty).getVisibility());

        // Clicking the row itself, not the button, opens book details with the id as a string
        // extra.
        free.performClick();
        Intent details = nextStarted();
        assertEquals(BookInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2", details.getStringExtra("BOOK_ID"));

        // Book 9 has no saved file, so the read button must download it before the reader starts.
        assertFalse(bookFile("9").exists());
        kite.findViewById(R.id.btn_read).performClick();
        Intent reader = nextStarted();
        assertEquals(PdfViewerActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("9", reader.getStringExtra("BOOK_ID"));
        assertEquals(SARA, reader.getStringExtra("code"));
        assertEquals("bk9v1", reader.getStringExtra("book_password"));
        // The reader gets the book id, the user's phone as "code" and the book password; the saved
        // file must be longer than the PDF the server holds for that book.
        assertTrue(bookFile("9").length() > server.bookPdf("9").length);
    }

    @Test
    public void readOpensAnExistingFileAndUpdateDownloadsItAgainAndRecordsTheVersion() throws Exception {
        openLibrary(SARA, 3);
        File kite = bookFile("9"), sea = bookFile("3");
        Files.writeString(kite.toPath(), "old");
        Files.writeString(sea.toPath(), "old");

        row("پرواز بادبادک").findViewById(R.id.btn_read).performClick();
        // A file that already exists opens at once, without waiting, and is left unchanged.
        assertEquals("9", shadowOf(main).getNextStartedActivity().getStringExtra("BOOK_ID"));
        assertEquals("old", Files.readString(kite.toPath()));

        row("دریای خاموش").findViewById(R.id.btn_read).performClick();
        // A book whose button offers an update is downloaded again even though a file exists, so
        // its content must change.
        assertEquals("3", nextStarted().getStringExtra("BOOK_ID"));
        assertNotEquals("old", Files.readString(sea.toPath()));

        // After a reload, the updated book's button must show the plain read label, so the new
        // version was recorded.
        main.findViewById(R.id.textView_try_again).performClick();
        waitFor(() -> text(row("دریای خاموش"), R.id.btn_read).equals("خواندن رمان"));
    }

    @Test
    public void updateThatCannotBeSavedOpensNoReader() {
        openLibrary(SARA, 3);
        // A directory at the file's own path stops the download from being written.
        assertTrue(new File(bookFile("3"), "in-the-way").mkdirs()); // the download cannot be written there
        row("دریای خاموش").findViewById(R.id.btn_read).performClick();
        View downloading = main.findViewById(R.id.include_downloading);
        // The download overlay shows while the download runs and hides when it fails.
        assertEquals(View.VISIBLE, downloading.getVisibility());
        waitFor(() -> downloading.getVisibility() == View.GONE);
        // Extra idle time makes sure no late start of the reader is missed.
        idleFor(300);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void savedBookOpensAfterAPauseAndResumeOffline() throws Exception {
        openLibrary(SARA, 3);
        Files.writeString(bookFile("9").toPath(), "saved");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Pausing and resuming runs the fragment's resume path while offline; a book already saved
        // must still open.
        controller.pause().resume();
        row("پرواز بادبادک").findViewById(R.id.btn_read).performClick();
        assertEquals("9", shadowOf(main).getNextStartedActivity().getStringExtra("BOOK_ID"));
    }

    @Test
    public void deactivatesOnlyAfterConfirmation() {
        openLibrary(SARA, 3);
        row("نامه\u200cهای پاییزی").findViewById(R.id.img_un_active).performClick();
        // The negative button cancels, so the library on the server must still hold all three
        // books.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(300);
        assertEquals(List.of("2", "3", "9"), server.library(SARA).stream().sorted().toList());

        row("نامه\u200cهای پاییزی").findViewById(R.id.img_un_active).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes book 2 both from the list and from the server's library.
        waitFor(() -> list.getChildCount() == 2 && server.library(SARA).size() == 2);
        assertFalse(server.library(SARA).contains("2"));
    }

    @Test
    public void libraryWithNoActiveBookShowsTheEmptyPanel() {
        // This user's library has no active books, so the empty panel must become visible.
        openLibrary("09120000004", 0);
        waitFor(() -> ((View) list.getParent()).findViewById(R.id.lin_empty).getVisibility() == View.VISIBLE);
    }
}
