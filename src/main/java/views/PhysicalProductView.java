/*
 * A screen implements this to receive the loaded list of physical products; it also carries
 * everything in BaseView.
 */
package views;

import com.selveno.baghstore.Models.PhysicalProduct;

import app.base.BaseView;

import java.util.List;

public interface PhysicalProductView extends BaseView {
    void onProductsLoaded(List<PhysicalProduct> products);
}
