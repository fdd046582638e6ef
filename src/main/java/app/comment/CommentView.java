package app.comment;

import app.base.BaseView;

import com.selveno.baghstore.Models.CommentModel;

import java.util.List;

/**
 * Callbacks the comment presenter drives; each showResponse* method receives the response's
 * success flag.
 */
public interface CommentView extends BaseView {

    void showComments(List<CommentModel> comments);

    void showResponseSendComment(boolean success);

    void showResponseLikeComment(boolean success);

    void showResponseSendReply(boolean success);

    void showResponseLikeReply(boolean success);

}
