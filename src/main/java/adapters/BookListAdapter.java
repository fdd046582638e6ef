/*
 * Binds a list of BookMainModel to item_book_list rows. onCreateViewHolder inflates a row and
 * caches its views in BookViewHolder; onBindViewHolder fills the row from the book at that
 * position and wires a tap to ItemClickListener. The list is held by reference, so a caller that
 * changes it must notify the adapter.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.PriceFormatter;

import com.bumptech.glide.Glide;
import com.example.baghstore.R;
import com.selveno.baghstore.Models.BookMainModel;

import java.util.List;

/**
 * A vertical list of books; a tap passes the book id to the listener.
 */
public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookViewHolder> {

    private final ItemClickListener listener;
    private final List<BookMainModel> books;

    public BookListAdapter(ItemClickListener listener, List<BookMainModel> books) {
        this.listener = listener;
        this.books = books;
    }

    @NonNull
    @Override
    public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_list, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookViewHolder holder, int position) {
        BookMainModel book = books.get(position);
        holder.bookName.setText(book.getBookName());
        holder.writerName.setText(book.getWriterName());
        // The price view shows the discount field, grouped by PriceFormatter, e.g. "150000" shows
        // as "150,000".
        holder.price.setText(PriceFormatter.format(book.getDiscount()));
        Glide.with(holder.itemView).load(book.getBookImg()).into(holder.bookImg);
        // Set again on every bind, so a recycled row reports the book it currently shows, not an
        // earlier one.
        holder.itemView.setOnClickListener(v -> listener.onBookClicked(book.getBookId()));
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public static class BookViewHolder extends RecyclerView.ViewHolder {
        TextView bookName;
        TextView writerName;
        TextView price;
        ImageView bookImg;

        public BookViewHolder(View itemView) {
            super(itemView);
            bookName = itemView.findViewById(R.id.textView_book_name);
            writerName = itemView.findViewById(R.id.txt_writer);
            price = itemView.findViewById(R.id.txt_price);
            bookImg = itemView.findViewById(R.id.img_book);
        }
    }

    public interface ItemClickListener {
        void onBookClicked(String id);
    }
}
