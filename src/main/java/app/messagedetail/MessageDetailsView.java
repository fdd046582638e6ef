/*
 * Callbacks the presenter uses: a success text after sending, or the fetched message list.
 */
package app.messagedetail;

import app.base.BaseView;

import com.selveno.baghstore.Models.MessageInfoModel;

import java.util.List;

public interface MessageDetailsView extends BaseView {
    void showSuccess(String message);

    void showMessageInfo(List<MessageInfoModel> messages);
}
