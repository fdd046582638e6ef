/*
 * Callbacks a presenter uses to drive the library screen: a show and hide pair for book loading,
 * the library list, the deactivate outcome, and a book as a raw ResponseBody.
 */
package app.library;

import com.selveno.baghstore.Models.LibraryModel;

import java.util.List;

import app.base.BaseView;
import okhttp3.ResponseBody;

/**
 * View contract of the library screen; LibraryPresenterImpl reports to it.
 */
public interface LibraryView2 extends BaseView {
    void showBookLoading();

    void hideBookLoading();

    void showLibraries(List<LibraryModel> libraries);

    /**
     * Receives the success flag of the deactivate request.
     */
    void showDeactivateResult(boolean success);

    void showBook(ResponseBody body);
}
