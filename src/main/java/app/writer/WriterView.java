package app.writer;

import app.base.BaseView;

import com.selveno.baghstore.Models.WriterModel;

import java.util.List;

/**
 * Receives the writers plus a separate total count.
 */
public interface WriterView extends BaseView {
    void showWriters(List<WriterModel> writerModels, int totalCount);
}
