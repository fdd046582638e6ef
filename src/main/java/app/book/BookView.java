/*
 * Callbacks the book presenter drives: the removal outcome, the basket's book list, the wallet
 * payment result and the first basket-info entry, plus BaseView's progress and error calls.
 */
package app.book;

import app.base.BaseView;

import com.selveno.baghstore.Models.BasketInfoModel;
import com.selveno.baghstore.Models.BookMainModel;
import com.selveno.baghstore.Models.SuccessModel;

import java.util.List;

public interface BookView extends BaseView {
    void onRemovedFromBasket(boolean success);

    void showBooks(List<BookMainModel> bookMainModels);

    void onWalletPaymentResult(SuccessModel successModel);

    void showBasketInfo(BasketInfoModel basketInfoModel);
}
