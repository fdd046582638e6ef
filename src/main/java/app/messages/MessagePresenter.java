package app.messages;

import app.base.Presenter;

/**
 * Both loads take the user id and report results through the MessageView given to attachView.
 */
public interface MessagePresenter extends Presenter<MessageView> {
     void loadNotices(String userId);

     void loadMessages(String userId);
}
