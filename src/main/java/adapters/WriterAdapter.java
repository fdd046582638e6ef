/*
 * Binds WriterModel rows to item_writer_list with the name, the like count, a filled or outlined
 * heart, and a round image. Row taps go to any WriterClickListener. Heart taps work only when the
 * listener is a WriterListener; they then change the model in place and redraw that row.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppSession;

import com.bumptech.glide.Glide;
import com.example.baghstore.R;
import com.selveno.baghstore.Models.WriterModel;

import java.util.List;

/**
 * Writer rows with a like toggle. AppSession.writerId is set to the row's writer before each
 * callback, because the details screen reads the id from there. userLike "1" means liked.
 */
public class WriterAdapter extends RecyclerView.Adapter<WriterAdapter.WriterViewHolder> {

    private final WriterClickListener listener;
    private final List<WriterModel> writers;

    public WriterAdapter(WriterClickListener listener, List<WriterModel> writers) {
        this.listener = listener;
        this.writers = writers;
    }

    @NonNull
    @Override
    public WriterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_writer_list, parent, false);
        return new WriterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WriterViewHolder holder, int position) {
        WriterModel writer = writers.get(position);
        holder.writerName.setText(writer.getWriterName());
        holder.likeCount.setText(String.valueOf(writer.getCountWriterLike()));
        holder.likeIcon.setImageResource("1".equals(writer.getUserLike()) ? R.drawable.ic_favorite : R.drawable.ic_favorite_border);
        Glide.with(holder.itemView).load(writer.getWriterImage()).circleCrop().into(holder.writerImg);

        holder.itemView.setOnClickListener(v -> {
            // parseInt throws NumberFormatException if the writer id is not a decimal integer, and
            // the click is then not delivered.
            AppSession.writerId = Integer.parseInt(writer.getWriterId());
            listener.onWriterClick(writer.getWriterName());
        });
        // Only a WriterListener sends likes; the home list hands a plain click handler, so its heart only shows.
        if (listener instanceof WriterListener) holder.likeIcon.setOnClickListener(v -> {
            AppSession.writerId = Integer.parseInt(writer.getWriterId());
            ((WriterListener) listener).onLikeClick(AppSession.writerId);
            // Flips the like locally right after sending the request, without waiting for its
            // result. userLike "1" with count 5 becomes "0" with 4, and "0" with 5 becomes "1"
            // with 6. Any value other than "1" counts as not liked.
            boolean liked = "1".equals(writer.getUserLike());
            writer.setUserLike(liked ? "0" : "1");
            writer.setCountWriterLike(writer.getCountWriterLike() + (liked ? -1 : 1));
            // Uses the holder's current position rather than one captured at bind time, so the
            // right row redraws with the new icon and count.
            notifyItemChanged(holder.getBindingAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return writers.size();
    }

    public static class WriterViewHolder extends RecyclerView.ViewHolder {
        TextView writerName;
        TextView likeCount;
        ImageView likeIcon;
        ImageView writerImg;

        public WriterViewHolder(View itemView) {
            super(itemView);
            writerName = itemView.findViewById(R.id.txt_name_writer);
            likeCount = itemView.findViewById(R.id.txt_count_like);
            likeIcon = itemView.findViewById(R.id.img_like_writer);
            writerImg = itemView.findViewById(R.id.img_writer);
        }
    }

    public interface WriterClickListener {
        void onWriterClick(String name);
    }

    public interface WriterListener extends WriterClickListener {
        void onLikeClick(int writerId);
    }
}
