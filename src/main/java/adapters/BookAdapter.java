/*
 * Reuses BookListAdapter unchanged, with the same row layout, binding and click callback, under
 * its own type name.
 */
package adapters;

import com.selveno.baghstore.Models.BookMainModel;

import java.util.List;

/**
 * The search screen's book list: the same rows as BookListAdapter.
 */
public class BookAdapter extends BookListAdapter {
    public BookAdapter(ItemClickListener listener, List<BookMainModel> books) {
        super(listener, books);
    }
}
