/*
 * Writer screen requests: setting a like, writer details and the writer's books, each tagged by a
 * string.
 */
package contract;

import app.base.Presenter;

public interface WriterPresenter extends Presenter<WriterView> {
    void setLike(String tag, String userId, int writerId, Boolean isLiked);

    void requestWriterDetails(String tag, String userId, Integer writerId);

    void requestBooks(String tag, int writerId);
}
