/*
 * Shows category names in item_category rows and, on a click, publishes the chosen category to
 * AppSession's static fields before notifying a listener that takes no arguments. The given list
 * is held by reference, so later changes need notify calls from the caller.
 */
package ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppSession;

import com.example.baghstore.R;
import com.selveno.baghstore.Models.CategoryModel;

import java.util.List;

/**
 * The clicked category is stored in AppSession before the listener runs, because the list screen
 * reads it from there.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private final CategoryClickListener listener;
    private final List<CategoryModel> categories;

    public CategoryAdapter(CategoryClickListener listener, List<CategoryModel> categories) {
        this.listener = listener;
        this.categories = categories;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies
        // layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        CategoryModel category = categories.get(position);
        holder.categoryName.setText(category.getCategory_name());
        // The lambda captures this bind's category; rebinding a recycled row replaces it, so
        // clicks follow the item that is shown.
        holder.itemView.setOnClickListener(v -> onCategoryClicked(category));
    }

    private void onCategoryClicked(CategoryModel category) {
        // Each click overwrites the earlier choice in these shared fields, so AppSession holds
        // only the last clicked category.
        AppSession.bookCategory = category.getCategory_id();
        AppSession.categoryTitle = category.getCategory_name();
        listener.onCategoryClicked();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView categoryName;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.txt_category_name);
        }
    }

    public interface CategoryClickListener {
        void onCategoryClicked();
    }
}
