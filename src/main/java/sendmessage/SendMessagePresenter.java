/*
 * Contract for starting a new message with a subject and text.
 */
package sendmessage;

import app.base.Presenter;

public interface SendMessagePresenter extends Presenter<SendMessageView> {
    void sendNewMessage(String action, String userId, String subject, String text);
}
