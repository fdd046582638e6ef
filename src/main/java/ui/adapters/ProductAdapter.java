/*
 * Shows physical products in a RecyclerView. Each row is inflated from item_product and filled
 * with the product's name and price, plus an image that Glide loads. A tap on a row hands that
 * product's URL to the Listener. The list is held by reference, so the owner must notify the
 * adapter after changing it.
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
import com.selveno.baghstore.Models.PhysicalProduct;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    private final Listener listener;
    private final List<PhysicalProduct> products;

    public ProductAdapter(Listener listener, List<PhysicalProduct> products) {
        this.listener = listener;
        this.products = products;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // RecyclerView only asks for positions below getItemCount, so a null list never reaches
        // this get.
        PhysicalProduct product = products.get(position);
        holder.productName.setText(product.getName());
        holder.productPrice.setText(product.getPrice());
        // Glide ties the request to the row's image view, so binding a recycled row replaces its
        // earlier image request.
        Glide.with(holder.itemView).load(product.getImage()).into(holder.productImg);
        // The click listener is set again on every bind, so a recycled row always opens the URL of
        // the product now at its position.
        holder.itemView.setOnClickListener(v -> listener.openWebsite(product.getUrl()));
    }

    @Override
    public int getItemCount() {
        // HomeFragment passes a null physical-book list on, so null counts as empty.
        return products == null ? 0 : products.size();
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        TextView productName;

        TextView productPrice;

        ImageView productImg;

        public ProductViewHolder(View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.txt_product_name);
            productPrice = itemView.findViewById(R.id.txt_product_price);
            productImg = itemView.findViewById(R.id.img_product);
        }
    }

    /**
     * The owning screen implements this and receives the tapped product's URL.
     */
    public interface Listener {
        void openWebsite(String url);
    }
}
