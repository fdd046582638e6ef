/*
 * Binds a basket of books into list rows and sends row taps back through a listener. The list
 * lives in an AsyncListDiffer, so callers submit new lists to differ, and the diff computed with
 * diffCallback drives the row updates. Each bind reads the book at its position from the differ's
 * current list, fills in the text, prices and cover, and wires the row and the remove icon to the
 * listener. The remove tap also sends the session's user id.
 */
package ui.adapters;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppSession;
import app.logging.PriceFormatter;

import com.bumptech.glide.Glide;
import com.example.baghstore.R;
import com.selveno.baghstore.Models.BookMainModel;

public class BasketAdapter extends RecyclerView.Adapter<BasketAdapter.BasketViewHolder> {

    /**
     * Public so callers can submit lists; the adapter itself only reads getCurrentList, so the
     * rows show whatever list was applied last.
     */
    public AsyncListDiffer<BookMainModel> differ;

    private final BasketListener listener;

    public BasketAdapter(BasketListener listener) {
        // The differ is built with this adapter, so it posts insert, remove and change
        // notifications to it whenever a submitted list is applied.
        differ = new AsyncListDiffer<>(this, diffCallback);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BasketViewHolder holder, int position) {

        BookMainModel bookMainModel = differ.getCurrentList().get(position);

        holder.bookName.setText(bookMainModel.getBookName());
        holder.writerName.setText(bookMainModel.getWriterName());
        // The main price field shows the discount value and the struck-through field shows the
        // book price. The discount block shows only when the percent string is not exactly "0":
        // "15" shows the block with "15 %", while "0" hides it.
        holder.price.setText(PriceFormatter.format(bookMainModel.getDiscount()));

        if(!bookMainModel.getDiscountPercent().equals("0")){

            holder.discountGroup.setVisibility(View.VISIBLE);
            holder.priceDiscount.setText(PriceFormatter.format(bookMainModel.getBookPrice()));
            holder.discountPercent.setText(bookMainModel.getDiscountPercent()+" %");

        }else holder.discountGroup.setVisibility(View.GONE);

        // Glide replaces any earlier request on this ImageView, so a recycled row shows the cover
        // of its new book.
        Glide.with(holder.itemView).load(bookMainModel.getBookImg()).into(holder.bookImg);

        // Listeners are set on every bind so a recycled row reports the book now bound to it, not
        // an earlier one.
        holder.itemView.setOnClickListener(v -> onBookClicked(bookMainModel,v));
        holder.removeIcon.setOnClickListener(v -> onRemoveClicked(bookMainModel,v));
    }

    private void onBookClicked(BookMainModel bookMainModel, View view){
        listener.onBookSelected(bookMainModel.getBookId());
    }

    private void onRemoveClicked(BookMainModel bookMainModel, View view){
        // The user id is read from the session when the icon is tapped, not when the row is bound.
        listener.onRemoveRequested(AppSession.userId, bookMainModel.getBookId());
    }

    @Override
    public BasketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_basket,parent,false);
        return new BasketViewHolder(view);
    }

    @Override
    public int getItemCount() {

        if(differ == null) return 0;

       // Size of the list the differ applied last; it is zero until a list is submitted.
       return differ.getCurrentList().size();
    }

    public class BasketViewHolder extends RecyclerView.ViewHolder{

        TextView bookName;

        TextView priceDiscount;

        TextView price;

        ImageView bookImg;

        ImageView removeIcon;

        TextView discountPercent;

        TextView writerName;

        Group discountGroup;

        public BasketViewHolder(View itemView) {
            super(itemView);
            priceDiscount = itemView.findViewById(R.id.txt_price_discount);
            // Strike-through is set once, when the holder is created, because this field always
            // shows the price before the discount.
            priceDiscount.setPaintFlags(priceDiscount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discountPercent = itemView.findViewById(R.id.textView_discount);
            bookName = itemView.findViewById(R.id.textView_book_name);
            writerName = itemView.findViewById(R.id.txt_writer);
            bookImg = itemView.findViewById(R.id.img_book);
            price = itemView.findViewById(R.id.txt_price);
            removeIcon = itemView.findViewById(R.id.img_un_active);
            discountGroup = itemView.findViewById(R.id.group_discount);
        }
    }

    /**
     * Callbacks receive only ids; the remove callback also receives the session user id.
     */
    public interface BasketListener {
        void onBookSelected(String bookId);

        void onRemoveRequested(String userId, String bookId);
    }

    /**
     * areContentsTheSame counts two items as equal by equals. areItemsTheSame counts them as equal
     * when their image URLs match.
     */
    private static final DiffUtil.ItemCallback<BookMainModel> diffCallback = new DiffUtil.ItemCallback<BookMainModel>() {

        @Override
        public boolean areContentsTheSame(@NonNull BookMainModel oldItem, @NonNull BookMainModel newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull BookMainModel oldItem, @NonNull BookMainModel newItem) {

            return oldItem.getBookImg().equals(newItem.getBookImg());
        }
    };
}
