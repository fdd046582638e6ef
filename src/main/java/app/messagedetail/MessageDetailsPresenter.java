/*
 * Presenter contract for sending a message to a group, or fetching that group's messages for a
 * user.
 */
package app.messagedetail;

import app.base.Presenter;

public interface MessageDetailsPresenter extends Presenter<MessageDetailsView> {
    void sendMessage(String action, int groupId, String message);

    void fetchMessageInfoAsync(String action, int groupId, String userId);
}
