/*
 * Shows MessageModel rows in item_message with subject and date. A tap runs onMessageClicked,
 * which records the group id in shared session state and then tells the listener, so both refer to
 * the same row. The list is held by reference, so changes to it need adapter notifications.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppSession;

import com.example.baghstore.R;
import com.selveno.baghstore.Models.MessageModel;

import java.util.List;

/**
 * Lists message groups. A click stores the group id in AppSession.messageGroupId, where the details
 * screen reads it, and hands the subject on as the title.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private final MessageClickListener listener;
    private final List<MessageModel> messages;

    public MessageAdapter(MessageClickListener listener, List<MessageModel> messages) {
        this.listener = listener;
        this.messages = messages;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        MessageModel messageModel = messages.get(position);
        holder.subject.setText(messageModel.getMessage_group_subject());
        holder.date.setText(messageModel.getMessage_group_date());
        // The lambda captures this position's model and is replaced on each bind, so a recycled
        // row reports its current message.
        holder.itemView.setOnClickListener(v -> onMessageClicked(messageModel));
    }

    private void onMessageClicked(MessageModel messageModel) {
        // Set before the listener runs, because a listener that opens the details screen needs the
        // id already in place.
        AppSession.messageGroupId = messageModel.getMessage_group_id();
        listener.onMessageClicked(messageModel.getMessage_group_subject());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView subject;
        TextView date;

        public MessageViewHolder(View itemView) {
            super(itemView);
            subject = itemView.findViewById(R.id.textView_message_subject);
            date = itemView.findViewById(R.id.textView_message_date);
        }
    }

    public interface MessageClickListener {
        void onMessageClicked(String title);
    }
}
