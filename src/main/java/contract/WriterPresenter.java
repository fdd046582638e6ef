package contract;

import app.base.Presenter;

public interface WriterPresenter extends Presenter<WriterView> {
    void setLike(String tag, String token, int id, Boolean isLiked);

    void requestWriterDetails(String tag, String writerToken, Integer writerId);

    void requestBooks(String tag, int writerId);
}
