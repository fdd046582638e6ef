/*
 * Adds no methods of its own, so implementing it means implementing WalletPresenterContract.
 */
package wallet;

public interface WalletContract extends WalletPresenterContract {
}
