/*
 * Binds each MessageInfoModel into an item_message_details row showing sender, description and
 * date, with no click handling. Row count and content are read from messages on every call, so
 * rows show whatever the list holds at bind time.
 */
package ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.baghstore.R;
import com.selveno.baghstore.Models.MessageInfoModel;

import java.util.List;

/**
 * Lists the messages of one group. messages is public so that the screen can append a new
 * message and notify the insertion itself.
 */
public class MessageDetailsAdapter extends RecyclerView.Adapter<MessageDetailsAdapter.MessageDetailsViewHolder> {

    /**
     * After an append, notifyItemInserted(messages.size() - 1) tells RecyclerView where the new
     * row went; assigning a whole new list needs notifyDataSetChanged.
     */
    public List<MessageInfoModel> messages;

    /**
     * The list is stored as given, not copied, so the caller and the adapter share it.
     */
    public MessageDetailsAdapter(List<MessageInfoModel> messages) {
        this.messages = messages;
    }

    @Override
    public MessageDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_details, parent, false);
        return new MessageDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageDetailsViewHolder holder, int position) {
        MessageInfoModel messageInfoModel = messages.get(position);
        holder.sender.setText(messageInfoModel.getMessage_sender());
        holder.description.setText(messageInfoModel.getMessage_description());
        holder.date.setText(messageInfoModel.getMessage_date());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Static, so holders keep no reference to the adapter, unlike BookAdapter's inner holder.
     */
    public static class MessageDetailsViewHolder extends RecyclerView.ViewHolder {
        TextView sender;
        TextView description;
        TextView date;

        public MessageDetailsViewHolder(View itemView) {
            super(itemView);
            sender = itemView.findViewById(R.id.textView_message_sender);
            description = itemView.findViewById(R.id.textView_message_description);
            date = itemView.findViewById(R.id.textView_message_details_date);
        }
    }
}
