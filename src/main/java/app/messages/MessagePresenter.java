package app.messages;

import app.base.Presenter;

/**
 * Both loads take the token and report results through the MessageView given to attachView.
 */
public interface MessagePresenter extends Presenter<MessageView> {
     void loadNotices(String token);

     void loadMessages(String token);
}
