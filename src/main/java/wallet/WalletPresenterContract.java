/*
 * Presenter side of the wallet screen: setView attaches a WalletView, and requestWallet asks for
 * one user's wallet.
 */
package wallet;

public interface WalletPresenterContract {
    void requestWallet(String userId);

    void setView(WalletView view);
}
