/*
 * View contract extending BaseView with a callback that receives each sent message's text.
 */
package sendmessage;

import app.base.BaseView;

public interface SendMessageView extends BaseView {
    void onMessageSent(String message);
}
