/*
 * Basket operations of a book presenter: removal, listing, wallet payment and a basket-info lookup
 * for a discount code.
 */
package app.book;

import app.base.Presenter;

public interface BookPresenter extends Presenter<BookView> {
    void removeFromBasket(String userId, String bookId);

    void loadBooks(String action, String userId);

    void payWithWallet(String userId, String discountCode);

    void loadBasketInfo(String userId, String discountCode);
}
