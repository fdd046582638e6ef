/*
 * Tests for PdfViewerActivity, started through the library's read button so the intent and the
 * saved book file are the ones the app made. Because PDFView cannot render here, the tests read
 * PDFView's private fields by reflection: the bytes and password given to its decoding task, the
 * default page and night mode. They also check that the current page is saved to the server on
 * pause and when the save icon is pressed, and that night mode darkens the layout.
 */
package com.selveno.baghstore.PdfViewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

import app.logging.AppSession;
import com.example.baghstore.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selveno.baghstore.Main.MainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import testsupport.AppTest;

/**
 * The reader, started as the library's read button starts it. PDFView cannot render on the
 * JVM (its pdfium is an Android build), so the checks read what the reader handed to PDFView.
 */
public class PdfViewerActivityTest extends AppTest {
    private static final String SARA = "09120000001";

    /**
     * Downloads the named book through the library if needed, then builds the reader from the
     * intent that was started; returns once the tip text is hidden, which the test takes to mean
     * the reader has finished loading.
     */
    private ActivityController<PdfViewerActivity> readFromLibrary(String bookName, boolean darkMode) {
        signIn(SARA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.tab_library);
        RecyclerView list = main.findViewById(R.id.recycler_my_library);
        waitFor(() -> list.getChildCount() == 3);
        for (int i = 0; i < 3; i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.textView_book_name)).getText().toString().equals(bookName))
                list.getChildAt(i).findViewById(R.id.btn_read).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        // Set before the reader is built, so its setup reads the wanted mode.
        AppSession.isDarkMode = darkMode;
        ActivityController<PdfViewerActivity> reader = Robolectric.buildActivity(PdfViewerActivity.class, next[0]).setup();
        waitFor(() -> reader.get().findViewById(R.id.text_view_tip).getVisibility() == View.GONE);
        return reader;
    }

    /**
     * Reads a private field declared on the object's own class; getDeclaredField does not look at
     * superclasses, so the field must be declared on the runtime class itself.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void handsTheDecodedBookToThePdfViewAtTheSavedPageAndSavesThePageOnPause() throws Exception {
        ActivityController<PdfViewerActivity> reader = readFromLibrary("دریای خاموش", false);
        PDFView pdf = reader.get().findViewById(R.id.pdfView);
        Object decoding = field(pdf, "decodingAsyncTask");
        // The bytes handed to PDFView must equal the server's PDF for book 3, which shows the
        // saved file was decoded back to the original.
        assertArrayEquals(server.bookPdf("3"), (byte[]) field(field(decoding, "docSource"), "data"));
        assertEquals("2v3kb", field(decoding, "password"));
        // The book opens at page 1, and the user's phone is shown over the page.
        assertEquals(1, field(pdf, "defaultPage"));
        assertEquals(SARA, ((TextView) reader.get().findViewById(R.id.textView_code_pdf)).getText().toString());

        // Cleared first, so the check after pause proves the pause set it.
        AppSession.libraryDirty = false;
        reader.pause();
        // Pausing saves the current page on the server and marks the library as needing a reload.
        waitFor(() -> "0".equals(server.savedPage(SARA, "3")));
        assertTrue(AppSession.libraryDirty);
    }

    @Test
    public void saveIconSavesThePageAndNightModeDarkensTheReader() throws Exception {
        ActivityController<PdfViewerActivity> reader = readFromLibrary("پرواز بادبادک", true);
        PDFView pdf = reader.get().findViewById(R.id.pdfView);
        assertArrayEquals(server.bookPdf("9"), (byte[]) field(field(field(pdf, "decodingAsyncTask"), "docSource"), "data"));
        // Dark mode turns on PDFView's night mode and makes the main layout's background the black
        // color resource.
        assertEquals(true, field(pdf, "nightMode"));
        assertEquals(ContextCompat.getColor(reader.get(), R.color.black),
                ((ColorDrawable) reader.get().findViewById(R.id.layout_pdf_main).getBackground()).getColor());

        // No page is stored for book 9 until the save icon is pressed.
        assertNull(server.savedPage(SARA, "9"));
        reader.get().findViewById(R.id.img_save_page).performClick();
        waitFor(() -> "صفحه ذخیره شد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", server.savedPage(SARA, "9"));
    }
}
