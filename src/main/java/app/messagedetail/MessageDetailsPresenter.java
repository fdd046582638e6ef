package app.messagedetail;

import app.base.Presenter;

public interface MessageDetailsPresenter extends Presenter<MessageDetailsView> {
    void sendMessage(String token, int messageId, String message);

    void fetchMessageInfoAsync(String token, int messageId, String data);
}
