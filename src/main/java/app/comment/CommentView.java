package app.comment;

import app.base.BaseView;

import com.selveno.baghstore.Models.CommentModel;

import java.util.List;

/**
 * Callbacks the comment presenter drives; each on*Sent method receives the response's success
 * flag.
 */
public interface CommentView extends BaseView {

    void showComments(List<CommentModel> comments);

    void onRatingSent(boolean success);

    void onLikeSent(boolean success);

    void onCommentSent(boolean success);

    void onReportSent(boolean success);

}
