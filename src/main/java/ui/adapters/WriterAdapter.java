/*
 * Binds one row per DetailsWriterModel and shows only the writer's name. A row click goes through
 * onWriterClick, which first writes the parsed writer id into AppSession and only then calls the
 * listener. Because of that order, whatever the listener starts already sees the new id. The
 * adapter holds the list by reference and does not copy it.
 */
package ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppSession;

import com.example.baghstore.R;
import com.selveno.baghstore.Models.DetailsWriterModel;

import java.util.List;

/**
 * The writers of one book, by name. A click stores the writer's id in AppSession.writerId, where
 * WriterDetailsActivity reads it, and then passes the name to the listener.
 */
public class WriterAdapter extends RecyclerView.Adapter<WriterAdapter.WriterViewHolder> {

    private final WriterClickListener listener;
    private final List<DetailsWriterModel> writers;

    public WriterAdapter(WriterClickListener listener, List<DetailsWriterModel> writers) {
        this.listener = listener;
        this.writers = writers;
    }

    @Override
    public WriterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_writer, parent, false);
        return new WriterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(WriterViewHolder holder, int position) {
        DetailsWriterModel writer = writers.get(position);

        holder.writerName.setText(writer.getWriterName());

        // The lambda captures this row's writer, so a recycled holder gets a fresh listener for
        // its new writer on each bind.
        holder.itemView.setOnClickListener(v -> onWriterClick(writer, v));
    }

    private void onWriterClick(DetailsWriterModel writer, View view) {
        // The id arrives as a string and is parsed here. A non-numeric id makes parseInt throw
        // NumberFormatException, and then the listener is never called.
        AppSession.writerId = Integer.parseInt(writer.getWriterId());
        // The listener gets only the name; the id travels through AppSession, set on the line
        // above.
        listener.onWriterClicked(writer.getWriterName());
    }

    @Override
    public int getItemCount() {
        // A null list is not treated as empty here, unlike ProductAdapter, so the list passed in
        // must be non-null.
        return writers.size();
    }

    class WriterViewHolder extends RecyclerView.ViewHolder {

        private final TextView writerName;

        public WriterViewHolder(@NonNull View itemView) {
            super(itemView);
            writerName = itemView.findViewById(R.id.textView_writer_name);
        }
    }

    public interface WriterClickListener {
        void onWriterClicked(String writerName);
    }
}
