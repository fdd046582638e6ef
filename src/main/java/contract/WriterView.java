/*
 * Receives a DetailsWriterModel, a BookModel list and a boolean telling whether setting the like
 * succeeded, each through its own callback.
 */
package contract;

import app.base.BaseView;

import com.selveno.baghstore.Models.BookModel;
import com.selveno.baghstore.Models.DetailsWriterModel;

import java.util.List;

/**
 * One writer's details screen: the writer, the writer's books and the like result.
 */
public interface WriterView extends BaseView {
    void onWriterLoaded(DetailsWriterModel writer);

    void onBooksLoaded(List<BookModel> books);

    void onLikeResult(boolean isSuccess);
}
