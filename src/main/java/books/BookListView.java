package books;

import com.selveno.baghstore.Models.BookMainModel;

import app.base.BaseView;

import java.util.List;

/**
 * BookListView
 * View interface for displaying book lists.
 *
 * Description:
 * Defines UI callbacks required to render book data
 * fetched from backend services.
 *
 * Responsibilities:
 * - Display full book list
 * - Display a book list together with a position
 * - Display a status value
 */
public interface BookListView extends BaseView {
    void showBookList(List<BookMainModel> models);

    void showStatus(int status);

    /**
     * Takes the list together with an int position, while showBookList takes the list alone.
     */
    void showBookListAt(List<BookMainModel> models, int index);
}
