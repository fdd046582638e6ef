/*
 * Declares what a BookDetailView presenter can be asked to do for a user and a book: load book,
 * PDF, profile, writer, comment and similar-book data, and change basket, library, rating,
 * comment-like and saved-version state.
 */
package app.book.detail;

import app.base.Presenter;

public interface BookDetailPresenter extends Presenter<BookDetailView> {

    void loadBookInfo(String bookId, String userId);

    void removeFromBasket(String action, String userId, String bookId);

    void loadPdfInfo(String action, String bookId, String userId);

    void loadProfile(String userId);

    void loadWriters(String bookId);

    void loadRecommendedBooks(String bookId);

    void sendComment(String action, String bookId, String userId, Float rating, String comment);

    void toggleMyLibrary(String userId, String bookId);

    /**
     * Unlike the other methods, bookId is an int here, and BookDetailPresenterImpl hands it to the
     * API as an int.
     */
    void addToBasket(String action, int bookId, String userId, String path);

    void downloadBook(String bookId);

    void loadComments(String userId, String bookId, String commentKey);

    void saveBookVersion(String userId, String bookId, String version);

    void likeComment(String userId, String commentId);
}
