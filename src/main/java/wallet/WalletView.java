/*
 * The wallet screen's view, which receives the loaded wallet as a WalletInfoModel; it also extends
 * BaseView.
 */
package wallet;

import app.base.BaseView;

import com.selveno.baghstore.Models.WalletInfoModel;

public interface WalletView extends BaseView {
    void showWallet(WalletInfoModel walletInfoModel);
}
