/*
 * Binds a list of BookModel into item_book rows: name and writer texts, a Glide-loaded cover, and
 * a click that reports the book's id to BookClickListener. The list is kept by reference, so
 * callers that change it must make the notify calls themselves.
 */
package ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.baghstore.R;
import com.selveno.baghstore.Models.BookModel;

import java.util.List;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder> {

    private final BookClickListener listener;
    private final List<BookModel> books;

    public BookAdapter(BookClickListener listener, List<BookModel> books) {
        this.listener = listener;
        this.books = books;
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        BookModel book = books.get(position);
        holder.bookName.setText(book.getBookName());
        holder.writerName.setText(book.getWriterName());
        // Glide ties the load to the row's view and replaces any earlier request on that
        // ImageView, so a recycled row does not end up with the previous book's cover.
        Glide.with(holder.itemView).load(book.getBookImg()).into(holder.bookImg);
        // Rebinding sets a new listener, so a recycled row always reports the book it currently
        // shows.
        holder.itemView.setOnClickListener(v -> listener.onBookClicked(book.getBookId()));
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public class BookViewHolder extends RecyclerView.ViewHolder {

        TextView bookName;

        TextView writerName;

        ImageView bookImg;

        public BookViewHolder(View itemView) {
            super(itemView);
            bookName = itemView.findViewById(R.id.txt_book_name);
            writerName = itemView.findViewById(R.id.txt_writer_name);
            bookImg = itemView.findViewById(R.id.img_book);
        }
    }

    public interface BookClickListener {
        void onBookClicked(String bookId);
    }
}
