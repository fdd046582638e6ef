/*
 * Lists the user's library books and opens a chosen book in the PDF reader, downloading the book
 * file first when it is not on disk. A LibraryView presenter does the network work and reports
 * back through the LibraryView2 callbacks, and the adapter reports taps through LibraryListener.
 * The local file path is the external ".temp" directory plus FileNameUtils.buildFileName(bookId)
 * and ".ttf". onOpenBook, showBook and PdfViewerActivity must all build that same path. onOpenBook
 * stores the book's code, password and id in fields, because showBook later receives only the
 * downloaded body. The order is onOpenBook, then requestBookLoad, then showBook, then onOpenBook
 * again.
 */
package com.selveno.baghstore.MyLibrary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppSession;
import app.logging.DefaultValues;
import app.logging.FileNameUtils;
import app.logging.IntentKey;
import app.logging.NetworkUtils;

import app.library.LibraryPresenterImpl;
import app.library.LibraryView;
import app.library.LibraryView2;

import com.example.baghstore.R;
import com.selveno.baghstore.BookInfo.BookInfoActivity;
import com.selveno.baghstore.Models.LibraryModel;
import com.selveno.baghstore.PdfViewer.PdfViewerActivity;
import com.google.android.material.snackbar.Snackbar;

import ui.adapters.LibraryAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.ResponseBody;

public class LibraryFragment extends Fragment implements LibraryView2, LibraryAdapter.LibraryListener {

    private RecyclerView recyclerView;
    private LibraryAdapter adapter;
    private ProgressBar progressBar;
    private ConstraintLayout emptyView;
    private View downloadingView;
    private LibraryView presenter;

    /**
     * Set by onOpenBook and read by showBook once the download completes, so they always describe
     * the last book asked for.
     */
    private String code = "";
    private String bookPassword;
    private String bookId;

    /**
     * True between onPause and onResume. onOpenBook checks it so a download that finishes in the
     * background does not launch the reader.
     */
    private boolean paused = false;

    /**
     * Set when a deactivation succeeds and cleared by showLibraries on the next non-null list.
     */
    private boolean pendingReload = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_library, container, false);

        bindViews(view);
        // The presenter is attached before the recycler is set up, and both happen before any
        // callback can reach showLibraries.
        initPresenter();
        setupRecycler();

        return view;
    }

    private void bindViews(View view) {
        downloadingView = view.findViewById(R.id.include_downloading);
        progressBar = view.findViewById(R.id.progress);
        recyclerView = view.findViewById(R.id.recycler_my_library);
        emptyView = view.findViewById(R.id.lin_empty);
    }

    private void setupRecycler() {
        adapter = new LibraryAdapter(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        Log.i("TAG", "onPause: library");
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Every resume broadcasts "online" or "offline" locally. The library reloads only when
        // connected and AppSession.libraryDirty is set, which PdfViewerActivity does in onPause.
        // Clearing the flag means returning from the reader refreshes the list once.
        if (NetworkUtils.isConnected(requireContext())) {
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent("online"));
            if (AppSession.libraryDirty) {
                syncLibrary();
                AppSession.libraryDirty = false;
            }
        } else
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent("offline"));
    }

    /**
     * Loads whichever book onOpenBook last stored in bookId, and the result arrives in showBook.
     * Any exception from the call is swallowed, leaving the screen unchanged.
     */
    public void requestBookLoad(String version) {
        try {
            presenter.loadBook(bookId);
        } catch (Exception ignored) {

        }
    }

    public void initPresenter() {
        presenter = new LibraryPresenterImpl();
        presenter.attachView(this);
    }

    @Override
    public void onBookClicked(String bookId) {
        Intent i = new Intent(requireContext(), BookInfoActivity.class);
        i.putExtra(IntentKey.BOOK_ID.name(), bookId);
        startActivity(i);
    }

    public void syncLibrary() {
        presenter.loadLibraries();
    }

    @Override
    public void onDeactivateRequested(String userId, String bookId) {
        // Only the positive button calls the presenter. Cancelling just dismisses, and the result
        // of a confirmed request comes back through showDeactivateResult.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogCustom);
        builder.setTitle("غیر فعال کردن کردن کتاب");
        builder.setMessage("آیا از غیرفعال کردن کتاب خود مطمئن هستید؟(درصورت غیر فعال کردن میتوانید از بخش توضیحات کتاب مجددا کتاب را فعال کنید. )");
        builder.setPositiveButton("غیرفعال کردن", (dialog, which) -> onDeactivateConfirmed(userId, bookId, dialog, which));
        builder.setNegativeButton("انصراف", (dialog, which) -> onDeactivateCancelled(dialog, which));
        builder.show();
    }

    private void onDeactivateConfirmed(String userId, String bookId, DialogInterface dialog, int which) {
        presenter.deactivateBook(userId, bookId);
    }

    private static void onDeactivateCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void showBook(ResponseBody response) {

        // Writes the download to the same path onOpenBook checks. On a failed write it shows an
        // error and returns before the version is recorded or the reader opened.
        String baseDir = requireContext().getExternalFilesDir(".temp").getAbsolutePath() + "/";
        File bookFile = new File(baseDir + FileNameUtils.buildFileName(bookId) + ".ttf");
        if (!saveBookFile(bookFile, response.byteStream())) {
            showError(" لطفا مجدد تلاش کنید.");
            return;
        }
        // After recording DefaultValues.bookVersion, onOpenBook is called with "false". That is
        // not "update", and the file now exists, so it goes straight to launching the reader with
        // the stored code and password.
        presenter.saveBookVersion(AppSession.userId, bookId, DefaultValues.bookVersion);
        onOpenBook("false", code, bookPassword, bookId);

    }

    /** Closes both streams; on an IOException deletes the partial file and returns false. */
    private boolean saveBookFile(File bookFile, InputStream inputStream) {
        // try-with-resources closes both streams on every path. The last read may return fewer
        // than 1024 bytes, so only count bytes are written each time.
        try (FileOutputStream outputStream = new FileOutputStream(bookFile); InputStream input = inputStream) {
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            bookFile.delete();
            return false;
        }
    }


    @Override
    public void showDeactivateResult(boolean deactivated) {
        // A successful deactivation reloads the whole library so the changed book state is shown.
        // A failure only shows a snackbar.
        if (deactivated) {
            pendingReload = true;
            syncLibrary();
        } else
            showError("کتاب غیر فعال نشد. لطفا مجددا تلاش کنید");
    }

    @Override
    public void hideBookLoading() {
        // Visibility is set only when it differs. The same holds for showBookLoading below.
        if (downloadingView.getVisibility() != View.GONE)
            downloadingView.setVisibility(View.GONE);
    }

    @Override
    public void showLibraries(List<LibraryModel> libraries) {
        // A null list is ignored and the previous content stays. An empty list shows the empty
        // view and is still submitted, so old rows are removed.
        if (libraries != null) {
            if (libraries.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
            adapter.differ.submitList(libraries);
            if (pendingReload) {
                pendingReload = false;
            }
        }
    }

    @Override
    public void showBookLoading() {
        if (downloadingView.getVisibility() != View.VISIBLE)
            downloadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(String message) {
        Snackbar.make(requireView(), message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Override
    public void onOpenBook(String condition, String code, String bookPassword, String bookId) {
        this.code = code;
        this.bookPassword = bookPassword;
        this.bookId = bookId;

        String baseDir = requireContext().getExternalFilesDir(".temp").getAbsolutePath() + "/";
        File file = new File(baseDir + FileNameUtils.buildFileName(this.bookId) + ".ttf");
        if (file.exists()) {
            if (condition.equals("update")) {
                file.delete();
            } else {
                // While paused the reader is not started, and the return also skips any download.
                if (!paused) {
                    Intent i = new Intent(requireContext(), PdfViewerActivity.class);
                    i.putExtra("code", this.code);
                    i.putExtra("book_password", this.bookPassword);
                    i.putExtra(IntentKey.BOOK_ID.name(), this.bookId);
                    requireContext().startActivity(i);
                }
                return;
            }
        }


        requestBookLoad(DefaultValues.updateAction);
    }
}
