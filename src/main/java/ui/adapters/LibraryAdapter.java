/*
 * Lists library books with a cover, author, free-or-bought label and a read or update button.
 * Items sit in an AsyncListDiffer diffed by diffCallback, and each holder binds one model and
 * sends its taps to a static listener. Opening a book first copies its file, version and saved
 * page into DefaultValues. It sets a flag in AppSession when the button shows the update label,
 * then hands the condition, both passwords and the id to the listener.
 */
package ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppSession;
import app.logging.DefaultValues;

import com.bumptech.glide.Glide;
import com.example.baghstore.R;
import com.selveno.baghstore.Models.LibraryModel;

public class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.LibraryViewHolder> {

    /**
     * Static so the static holder and its static click handlers can reach it. Each new adapter
     * replaces it, and the change applies to rows that already exist too.
     */
    public static LibraryListener listener;
    /**
     * Callers submit lists here; binding and counting read getCurrentList.
     */
    public AsyncListDiffer<LibraryModel> differ;

    public LibraryAdapter(LibraryListener listener) {
        // The differ notifies this adapter of changes whenever a submitted list is applied.
        differ = new AsyncListDiffer<>(this, diffCallback);
        LibraryAdapter.listener = listener;
    }

    @Override
    public void onBindViewHolder(LibraryViewHolder holder, int position) {

        holder.bind(differ.getCurrentList().get(position));
    }

    @Override
    public LibraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library, parent, false);
        return new LibraryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {

        if(differ == null) return 0;

        return differ.getCurrentList().size();
    }

    static class LibraryViewHolder extends RecyclerView.ViewHolder {

        TextView bookName;
        TextView authorName;
        TextView conditionText;
        ImageView bookImg;
        ImageView unActiveIcon;
        Button readButton;

        public LibraryViewHolder(View itemView) {
            super(itemView);
            bindViews();
        }

        private void bindViews() {

            bookName = itemView.findViewById(R.id.textView_book_name);
            bookImg = itemView.findViewById(R.id.img_book);
            readButton = itemView.findViewById(R.id.btn_read);
            unActiveIcon = itemView.findViewById(R.id.img_un_active);
            authorName = itemView.findViewById(R.id.textView_author_name);
            conditionText = itemView.findViewById(R.id.textView_condition);
        }

        private static void onItemClick(LibraryModel libraryModel, View v) {

            // Reads the shared static listener when the row is tapped, so the tap goes to the
            // listener of the adapter built most recently.
            listener.onBookClicked(libraryModel.getBook_id());
        }

        private static void onDeactivateClick(LibraryModel libraryModel, View v) {

            listener.onDeactivateRequested(AppSession.userId, libraryModel.getBook_id());
        }

        private void onReadClick(LibraryModel libraryModel, View v) {

            // State is written to the global DefaultValues before the listener runs, so whatever
            // the listener opens can read the file, version and page.
            saveBookState(libraryModel);

            // The update state is read from the button label set in bind, so it follows the
            // "update" condition only while that label text stays the same.
            if(readButton.getText().toString().contains("بروزرسانی"))
                AppSession.updateRequired = true;

            listener.onOpenBook(libraryModel.getCondition(), libraryModel.getUserPassword(),
                    libraryModel.getBook_password(),libraryModel.getBook_id());
        }

        private void saveBookState(LibraryModel libraryModel) {
            DefaultValues.bookFile = libraryModel.getBookFile();
            DefaultValues.bookVersion = libraryModel.getBook_version();
            DefaultValues.userBookPage = libraryModel.getUser_book_page();
        }

        void bind(LibraryModel libraryModel) {

            bookName.setText(libraryModel.getBook_name());
            authorName.setText(libraryModel.getWriterName());

            Glide.with(itemView).load(libraryModel.getBook_img()).into(bookImg);

            // Only the exact string "free" gives the free label; any other value, null included,
            // shows the bought label.
            conditionText.setText("free".equals(libraryModel.getUser_book_type())?
                    "رایگان": "خریداری شده");

            itemView.setOnClickListener(view -> onItemClick(libraryModel, view));
            unActiveIcon.setOnClickListener(view -> onDeactivateClick(libraryModel, view));

            // Conditions other than "update" get the read label the layout starts with, so a
            // recycled row never keeps the update label of an earlier bind.
            if (libraryModel.getUser_book_type() != null && libraryModel.getCondition().equals("read"))
                readButton.setText("خواندن رمان");
            else if (libraryModel.getUser_book_type() != null && libraryModel.getCondition().equals("update"))
                readButton.setText("بروزرسانی رمان");
            else
                readButton.setText("خواندن رمان");

            // Set on every bind so a recycled row opens the book now bound to it.
            readButton.setOnClickListener(view -> onReadClick(libraryModel, view));
        }
    }

    /**
     * Callbacks receive ids. Deactivation also receives the session user id, and opening also
     * receives the condition and both passwords.
     */
    public interface LibraryListener {
        void onBookClicked(String bookId);

        void onDeactivateRequested(String userId, String bookId);

        void onOpenBook(String condition, String userPassword, String bookPassword, String bookId);
    }

    /**
     * areContentsTheSame counts two items as equal by equals. areItemsTheSame counts them as equal
     * when their image URLs match.
     */
    private static final DiffUtil.ItemCallback<LibraryModel> diffCallback = new DiffUtil.ItemCallback<LibraryModel>() {

        @Override
        public boolean areContentsTheSame(@NonNull LibraryModel oldItem, @NonNull LibraryModel newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull LibraryModel oldItem, @NonNull LibraryModel newItem) {

            return oldItem.getBook_img().equals(newItem.getBook_img());
        }
    };
}
