/*
 * Holds only an empty nested Listener interface, so implementing it requires no methods.
 */
package payment;

public class PaymentRequest {
    public interface Listener {
    }
}
