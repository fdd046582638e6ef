package app.book.detail;

import app.base.Presenter;

/**
 * Contract for the book detail screen. Every call returns nothing. Results arrive later through
 * the attached BookDetailView.
 */
public interface BookDetailPresenter extends Presenter<BookDetailView> {

    void loadBookInfo(String bookId, String token);

    void loadSettings(String kitId, String settingId, String token);

    void loadPdfInfo(String bookId, String userId, String token);

    void loadProfile(String userId);

    void loadWriters(String kitId);

    void loadBooks(String writerId);

    void submitRating(String bookId, String userId, String token, Float value, String comment);

    void sendReport(String bookId, String token);

    void updateSetting(String userId, int status, String bookId, String publisherId);

    void loadChapter(String id);

    void loadComments(String bookId, String userId, String token);

    void saveBookVersion(String bookId, String userId, String version);

    void checkStatus(String bookId, String userId);
}
