/*
 * Shows a protected book file in a PDFView reader, decoding the stored content in memory and
 * blocking screenshots. onCreate sets up the window before setContentView, then binds views,
 * attaches the presenter, sets the secure flag and reads the extras. Only after that does it show
 * the code, apply the theme and start loading, because the file path and key depend on the bookId
 * and password from the extras. Loading runs on a worker thread. It reads the file as Base64 text,
 * decodes it, XORs it with bytes built from bookId and a string from the native library, and opens
 * it with the reversed password. The current page goes to the presenter on the save icon and on
 * every pause, which also sets AppSession.libraryDirty.
 */
package com.selveno.baghstore.PdfViewer;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.logging.AppSession;
import app.logging.DefaultValues;
import app.logging.FileNameUtils;
import app.logging.IntentKey;

import com.example.baghstore.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import pdfviewer.PdfViewerPresenter;
import pdfviewer.PdfViewerView;
import pdfviewer.PdfViewerPresenterImpl;

public class PdfViewerActivity extends AppCompatActivity implements PdfViewerView {

    static {
        // Runs when the class is first loaded, so the native "baghstore" library is present before
        // nativeKey1 can be called.
        System.loadLibrary("baghstore");
    }

    private PdfViewerPresenter presenter;
    private ConstraintLayout topBar, bottomBar, rootLayout;
    private TextView codeView;
    private PDFView pdfView;
    private ImageView savePageIcon;
    private String bookId;
    /**
     * A StringBuilder because loadPdf reverses it in place. It starts empty, and startLoading
     * skips loading while it stays empty.
     */
    private StringBuilder bookPassword = new StringBuilder("");

    public TextView pageCount, searchPage, tipView;
    private EditText pageNumber;
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity__open);
        bindViews();
        initPresenter();
        setSecureFlag();
        readIntentExtras();
        showCode();
        applyThemeIfNight();
        startLoading();
        setListeners();
    }

    private void bindViews() {
        tipView = findViewById(R.id.text_view_tip);
        rootLayout = findViewById(R.id.layout_pdf_main);
        pdfView = findViewById(R.id.pdfView);
        savePageIcon = findViewById(R.id.img_save_page);
        pageCount = findViewById(R.id.txt_count_page);
        pageNumber = findViewById(R.id.edt_page_number);
        codeView = findViewById(R.id.textView_code_pdf);
        searchPage = findViewById(R.id.textView_search_page);
        topBar = findViewById(R.id.layout_pdf_top);
        bottomBar = findViewById(R.id.layout_pdf_bottom);
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            code = extras.getString("code", "");
            bookPassword.append(extras.getString("book_password", ""));
            // A missing book id falls back to DEFAULT_ID, "0".
            bookId = extras.getString(IntentKey.BOOK_ID.name(), DEFAULT_ID);
        }
    }
    private void setupWindow(){
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Dark mode hides the title and goes full screen. requestWindowFeature must come before
        // setContentView, which onCreate's order guarantees. Light mode only colours the status
        // bar.
        if (AppSession.isDarkMode) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white_fa));
        }
    }

    private void onSaveClick(View v) {
        saveCurrentPage();
    }

    private void goToPage(View v) {
        if (!pageNumber.getText().toString().equals("")) {
            // Input is 1-based and PDFView pages are 0-based, so typing 12 jumps to index 11.
            // Empty input does nothing.
            int page = Integer.parseInt(pageNumber.getText().toString()) - 1;
            pdfView.jumpTo(page);
        }
    }

    private void hideTip() {
        tipView.setVisibility(View.GONE);
    }

    private void loadPdf(File file) {
        // reverse() changes the builder itself, so each call flips the stored password. Only
        // startLoading calls this, once. It runs on the worker thread, so hiding the tip is posted
        // to the UI thread.
        buildPdfConfigurator(file)
                .password(bookPassword.reverse().toString()).load();
        runOnUiThread(this::hideTip);
    }

    private void updatePageCount(int page) {
        // Called from onLoad with the page count, shown with a trailing slash.
        pageCount.setText(page + " /");
    }

    private void setSecureFlag(){
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void setListeners(){
        savePageIcon.setOnClickListener(this::onSaveClick);
        pageNumber.setOnClickListener(this::goToPage);
    }

    private String readEncodedFile(File file) {
        // Lines are joined without separators, giving one Base64 string. If an IOException occurs,
        // whatever was read so far is returned, possibly empty.
        StringBuilder text = new StringBuilder();
        try {
            FileInputStream fis = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
            reader.close();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    private void startLoading(){
        // This path must match the one LibraryFragment writes to. Without a password nothing loads
        // and the tip stays visible.
        File file = new File(getExternalFilesDir(".temp").getAbsolutePath() + "/"
                + FileNameUtils.buildFileName(bookId) + ".ttf");
        if (!bookPassword.toString().equals("")) {
            new Thread(() -> loadPdf(file)).start();
        }
    }

    private void applyDarkTheme(){
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        topBar.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.black_19));
        bottomBar.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.black_19));
        codeView.setTextColor(ContextCompat.getColor(this, R.color.white_fa));
        pageNumber.setTextColor(ContextCompat.getColor(this, R.color.white_fa));
        pageCount.setTextColor(ContextCompat.getColor(this, R.color.white_fa));
        searchPage.setTextColor(ContextCompat.getColor(this, R.color.white_fa));
    }

    private void saveCurrentPage() {
        // getCurrentPage is PDFView's 0-based index and is sent as a string with the
        // "set_user_page_number" action.
        presenter.savePageNumber("set_user_page_number",
                AppSession.userId, bookId,
                String.valueOf(pdfView.getCurrentPage()));
    }

    private PDFView.Configurator buildPdfConfigurator(File file){
        // Steps: read text, Base64-decode, XOR with the bytes of bookId concatenated with
        // nativeKey1(), then open from bytes. The start page is DefaultValues.userBookPage parsed
        // as an int, night mode follows the session, and onLoad reports the page count.
        return pdfView.fromBytes(xorBytes(Base64.decode(readEncodedFile(file), Base64.DEFAULT),
                (bookId + nativeKey1()).getBytes()))
                .enableSwipe(true).pageSnap(true).enableDoubletap(true).autoSpacing(true)
                .defaultPage(Integer.parseInt(DefaultValues.userBookPage))
                .nightMode(AppSession.isDarkMode)
                .onLoad(this::updatePageCount);
    }

    private void showCode(){
        codeView.setText(code);
    }

    // XORs every data byte with each byte of the key in turn
    private byte[] xorBytes(byte[] encData, byte[] xorKey) {
        // XOR is associative, so applying every key byte equals XORing with one byte, the XOR of
        // all key bytes, regardless of their order. Example: key bytes 0x0F and 0xF0 turn 0x00
        // into 0xFF. The input array is changed in place and returned.
        for (int i = 0; i < encData.length; i++) {
            for (byte temp : xorKey) encData[i] = (byte) (encData[i] ^ temp);
        }
        return encData;
    }

    private void applyThemeIfNight(){
        if (AppSession.isDarkMode) {
            applyDarkTheme();
        }
    }

    public void initPresenter() {
        presenter =
                new PdfViewerPresenterImpl();
        presenter.attachView(this);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause records the position even when the user leaves without tapping
        // save.
        saveCurrentPage();
        // Makes LibraryFragment.onResume reload the library once the user returns.
        AppSession.libraryDirty = true;
    }

    public native String nativeKey1();
    /**
     * Fallback book id when the intent carries none.
     */
    private static final String DEFAULT_ID = "0";
}
