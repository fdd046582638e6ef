/*
 * Receives writer results as WriterModel lists and book results as BookMainModel lists.
 */
package search;

import app.base.BaseView;

import com.selveno.baghstore.Models.BookMainModel;
import com.selveno.baghstore.Models.WriterModel;

import java.util.List;

public interface SearchView extends BaseView {
    void showWriters(List<WriterModel> writers);

    void showBooks(List<BookMainModel> books);
}
