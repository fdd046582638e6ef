/*
 * View contract that receives the loaded message groups and the notices as two separate lists.
 */
package app.messages;

import app.base.BaseView;

import com.selveno.baghstore.Models.MessageModel;
import com.selveno.baghstore.Models.NoticeModel;

import java.util.List;

public interface MessageView extends BaseView {
    void showMessages(List<MessageModel> messages);

    void showNotices(List<NoticeModel> notices);
}
