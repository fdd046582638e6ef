/*
 * Binds the nested replies under a comment, showing the name, date, expandable text and a like
 * count. A tap on the like icon tells the listener the reply id, then flips the model's liked
 * flag, where "1" means liked and any other value means not liked. The count and icon are then
 * updated locally.
 */
package ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.borjabravo.readmoretextview.ReadMoreTextView;
import com.example.baghstore.R;
import com.selveno.baghstore.Models.ReplyModel;

import java.util.List;

import ui.adapters.CommentAdapter.CommentActionListener;

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ReplyViewHolder> {

    /**
     * Held by reference and read directly; it must not be null, because getItemCount has no guard.
     */
    private final List<ReplyModel> replies;
    /**
     * Only onReplyLike is called from here.
     */
    public CommentActionListener listener;

    public ReplyAdapter(List<ReplyModel> replies, CommentActionListener listener) {
        this.replies = replies;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ReplyViewHolder holder, int position) {

        // Both calls take the same element, so the data and the click handler always match the
        // reply at this position.
        holder.bindData(replies.get(position));

        holder.bindListeners(replies.get(position));
    }

    @Override
    public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reply_comment, parent, false);
        return new ReplyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {

        return replies.size();
    }

    class ReplyViewHolder extends RecyclerView.ViewHolder {

        private TextView date;
        private TextView name;
        private ImageView likeIcon;
        private TextView likesCount;
        private ReadMoreTextView replyText;

        public ReplyViewHolder(@NonNull View itemView) {
            super(itemView);

            bindViews();
        }

        private void bindViews() {

            date = itemView.findViewById(R.id.textView_date);
            name = itemView.findViewById(R.id.textView_name);
            likesCount = itemView.findViewById(R.id.textView_number_liked);
            replyText = itemView.findViewById(R.id.textView_reply);
            likeIcon = itemView.findViewById(R.id.imageView_like);
        }

        private void onLikeClicked(ReplyModel reply, View view) {
            listener.onReplyLike(reply.getReplyCommentId());

            // Example: a count of 7 with flag "1" becomes 6 with flag "0" and the outline icon.
            // Any other flag counts as not liked and adds one.
            if (reply.getUserLikeReply().equals("1")) {

                reply.setCountLike(reply.getCountLike() - 1);
                reply.setUserLikeReply("0");
                likeIcon.setImageResource(R.drawable.ic_like_fill_out);

            } else {

                reply.setCountLike(reply.getCountLike() + 1);
                reply.setUserLikeReply("1");
                likeIcon.setImageResource(R.drawable.ic_like_fill);
            }


            likesCount.setText(reply.getCountLike() + " موافقت");
        }

        void bindData(ReplyModel replyModel) {
            String username = replyModel.getUsername();

            // An empty name shows a fixed placeholder instead.
            if (username.equals("")) username = "ناشناس";

            name.setText(username);
            date.setText(replyModel.getDate());

            replyText.setTrimExpandedText("کمتر");
            replyText.setTrimCollapsedText("بیشتر");
            // The reply text is trimmed and one space is added to the end before display.
            replyText.setText(replyModel.getDescription().trim() + " ");

            likesCount.setText(replyModel.getCountLike() + "موافقت");

            // The icon is set in both branches so a recycled row never keeps the previous reply's
            // state.
            if (replyModel.getUserLikeReply().equals("1")) {

                likeIcon.setImageResource(R.drawable.ic_like_fill);
            } else {

                likeIcon.setImageResource(R.drawable.ic_like_fill_out);
            }
        }

        public void bindListeners(ReplyModel replyModel) {

            // The lambda captures the model from this bind, and onLikeClicked changes it in place.
            likeIcon.setOnClickListener(v -> onLikeClicked(replyModel, v));
        }
    }
}
