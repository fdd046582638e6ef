package wallet;

import app.base.BaseView;

import com.selveno.baghstore.Models.WalletInfoModel;

public interface WalletView extends BaseView {
    void setVisibility(int visibility);

    void showWallet(WalletInfoModel walletInfoModel);
}
