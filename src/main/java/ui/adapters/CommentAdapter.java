/*
 * Shows a list of comments, each with its own nested reply list, a like count and reply actions.
 * The type string sets the mode. In "book_info" the reply-to-user link is hidden and the replies
 * label is just a count. In "all" the label opens and closes the nested reply list in place. A
 * like changes the model and the UI right after the listener is told. A reply tap goes out as a
 * local broadcast, and likes on nested replies are passed to this adapter's listener.
 */
package ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.IntentKey;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.borjabravo.readmoretextview.ReadMoreTextView;
import com.example.baghstore.R;
import com.selveno.baghstore.Models.CommentModel;
import com.selveno.baghstore.Models.ReplyModel;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    /**
     * Held by reference, not copied. A null entry renders nothing, and a null list counts as
     * empty.
     */
    List<CommentModel> comments;
    public CommentActionListener listener;
    /**
     * Taken from the parent in onCreateViewHolder and used for the broadcast manager and the reply
     * layout managers, so it stays null until the first holder is created.
     */
    public Context context;
    /**
     * Display mode. The code checks only "all" and "book_info"; any other value gets the same
     * label and reply link as "all" but no in-place toggle.
     */
    private final String type;

    public CommentAdapter(List<CommentModel> comments, String type, CommentActionListener listener) {
        this.comments = comments;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {

        // A null entry leaves the holder showing whatever it showed before.
        if(comments.get(position) == null) return;

        holder.bind(comments.get(position));

        holder.bindListeners(comments.get(position));
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);

        return new CommentViewHolder(itemView);
    }

    @Override
    public int getItemCount() {

        if (comments == null) return 0;
        else return comments.size();
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {

        private TextView sendAnswer;
        private TextView userName;
        private TextView date;
        private ReadMoreTextView description;
        private TextView rating;
        private TextView likesCount;
        private TextView showRepliesButton;
        private ImageView likeIcon;
        private RecyclerView repliesList;
        private ReplyAdapter repliesAdapter;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            bindViews();
        }

        private void bindViews() {

            repliesList = itemView.findViewById(R.id.recycler_replies);
            showRepliesButton = itemView.findViewById(R.id.textView_show_answers);
            likesCount = itemView.findViewById(R.id.textView_number_liked);
            sendAnswer = itemView.findViewById(R.id.textView_send_answer);
            likeIcon = itemView.findViewById(R.id.imageView_like);
            userName = itemView.findViewById(R.id.textView_name);
            date = itemView.findViewById(R.id.textView_date);
            description = itemView.findViewById(R.id.textView_reply);
            rating = itemView.findViewById(R.id.textView_numerical_rate);
        }

        private void onShowRepliesClick(CommentModel commentModel, View v) {

            // Outside "all", or when the comment has no replies, a tap asks the listener to start
            // a reply instead of toggling the list.
            if (!type.equals("all") || commentModel.getCountReply().equals("0"))
                listener.onCommentReply();

            else {
                // The open state is read back from the label. A label holding the show word means
                // the list is closed, so a tap opens it and sets the close label; otherwise it
                // hides the list and rebuilds the show label with the count.
                if (showRepliesButton.getText().toString().contains("مشاهده")) {
                    repliesList.setVisibility(View.VISIBLE);
                    showRepliesButton.setText("بستن پاسخ ها");
                } else {
                    repliesList.setVisibility(View.GONE);
                    showRepliesButton.setText("مشاهده " + commentModel.getCountReply() + "پاسخ");
                }
            }
        }

        private void onLikeClick(CommentModel commentModel, View view) {
            // The listener hears about the like before the local flip, and no result is awaited.
            // Example: with a count of 4 and the comment liked, a tap gives 3 and the outline
            // icon.
            listener.onCommentLike(commentModel.getComment_id());

            if (commentModel.getUserLikeComment()) {
                commentModel.setCountLike(commentModel.getCountLike() - 1);
                commentModel.setUserLikeComment(false);
                setLikeIcon(false);
            } else {
                commentModel.setCountLike(commentModel.getCountLike() + 1);
                commentModel.setUserLikeComment(true);
                setLikeIcon(true);
            }

            likesCount.setText(commentModel.getCountLike()+"");
        }

        private void onReplyClick(CommentModel commentModel, View v) {

            // The action name comes from the IntentKey constant, so receivers must register for
            // that same name. The extras carry the commenter's name as a hint and the comment id.
            Intent intent = new Intent(IntentKey.HINT_REPLY.name());

            intent.putExtra("hint", commentModel.getUsername());

            intent.putExtra("comment_id", commentModel.getComment_id());

            // Uses the adapter's context field, which is set when holders are created.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        private void setLikeIcon(boolean isLike){

            if(isLike)
                likeIcon.setImageResource(R.drawable.ic_like_fill);

            else
                likeIcon.setImageResource(R.drawable.ic_like_fill_out);
        }

        /**
         * Runs after bind has set visibility. A reply list that is still visible from an earlier
         * bind of this recycled row overrides the label with the close text.
         */
        private void setRepliesLabel(String countReply){
            if (type.equals("book_info"))
                showRepliesButton.setText(countReply + " پاسخ");

            else
                showRepliesButton.setText("مشاهده " + countReply + "پاسخ");

            if (repliesList.getVisibility() == View.VISIBLE)
                showRepliesButton.setText("بستن پاسخ ها");
        }

        private void setupReplies(List<ReplyModel> replies){
            // Each bind makes a new ReplyAdapter. Only reply likes are passed up; its comment
            // callbacks do nothing.
            repliesAdapter = new ReplyAdapter(replies, new CommentActionListener() {
                @Override
                public void onCommentReply() {

                }

                @Override
                public void onCommentLike(String commentId) {

                }

                @Override
                public void onReplyLike(String replyCommentId) {
                    listener.onReplyLike(replyCommentId);
                }
            });

            repliesList.setAdapter(repliesAdapter);
            repliesList.setLayoutManager(new LinearLayoutManager(context));
        }

        void bind(CommentModel commentModel) {

            String username = commentModel.getUsername();

            // An empty name shows a fixed placeholder in both the name field and the reply link.
            if (username.equals("")) username = "ناشناس";

            if (type.equals("book_info"))
                sendAnswer.setVisibility(View.INVISIBLE);
            else
                sendAnswer.setText("پاسخ به " + username);

            // In "all" the toggle is hidden when there are no replies; in every other case it is
            // shown.
            if (commentModel.getCountReply().equals("0")
                    && type.equals("all"))
                showRepliesButton.setVisibility(View.GONE);
            else
                showRepliesButton.setVisibility(View.VISIBLE);

            userName.setText(username);
            // Keeps the part before the first space and turns dashes into slashes; for example
            // "1-2-3 4:5" becomes "1/2/3".
            date.setText(commentModel.getComment_date().split(" ")[0].replace("-", "/"));

            description.setTrimExpandedText("کمتر");
            description.setTrimCollapsedText("بیشتر");
            description.setText(commentModel.getComment_description().trim() + " ");

            rating.setText(commentModel.getComment_rate()+"");

            setLikeIcon(commentModel.getUserLikeComment());

            likesCount.setText(commentModel.getCountLike()+"");

            setRepliesLabel(commentModel.getCountReply());

            setupReplies(commentModel.getReply());
        }

        void bindListeners(CommentModel commentModel){

            // Each lambda captures the model from this bind, so clicks act on the comment now
            // shown, and onLikeClick changes that model in place.
            showRepliesButton.setOnClickListener(v -> onShowRepliesClick(commentModel, v));

            likeIcon.setOnClickListener(v -> onLikeClick(commentModel, v));

            sendAnswer.setOnClickListener(v -> onReplyClick(commentModel, v));
        }
    }

    public interface CommentActionListener {
        void onReplyLike(String replyCommentId);

        void onCommentReply();

        void onCommentLike(String commentId);
    }
}
