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
 * - Display one page of books with the number of the last page
 * - Show or hide the sort progress
 */
public interface BookListView extends BaseView {
    void showBookList(List<BookMainModel> models);

    void setFilterProgressVisibility(int visibility);

    /**
     * Takes one page of books and the number of the last page.
     */
    void showBookPage(List<BookMainModel> models, int lastPage);
}
