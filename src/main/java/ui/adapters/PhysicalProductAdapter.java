/*
 * Subclass of ProductAdapter that adds no behaviour; the constructor hands the listener and
 * product list straight to the parent.
 */
package ui.adapters;

import com.selveno.baghstore.Models.PhysicalProduct;

import java.util.List;

/**
 * The home screen's name for ProductAdapter.
 */
public class PhysicalProductAdapter extends ProductAdapter {

    public PhysicalProductAdapter(Listener listener, List<PhysicalProduct> products) {
        super(listener, products);
    }
}
