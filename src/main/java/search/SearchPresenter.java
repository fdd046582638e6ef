/*
 * Searches writers or books by query, and likes a writer by id.
 */
package search;

import app.base.Presenter;

public interface SearchPresenter extends Presenter<SearchView> {
    void searchWriters(String query, String userId);

    void searchBooks(String query, String category);

    void likeWriter(String userId, int writerId);
}
