package app.book;

import app.base.Presenter;

/**
 * Book screen actions; each result is delivered to the attached BookView.
 */
public interface BookPresenter extends Presenter<BookView> {
    void loadSettings(String bookId, String apiKey);

    void loadBooks(String apikey, String cartString);

    void addToBasket(String bookid, String apikey);

    void loadBasketInfo(String apiKey, String bookId);
}
