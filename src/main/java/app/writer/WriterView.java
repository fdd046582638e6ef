package app.writer;

import app.base.BaseView;

import com.selveno.baghstore.Models.WriterModel;

import java.util.List;

/**
 * Receives one page of writers and the number of the last page.
 */
public interface WriterView extends BaseView {
    void showWriters(List<WriterModel> writerModels, int lastPage);
}
