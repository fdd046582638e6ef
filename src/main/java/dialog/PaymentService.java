/*
 * Creates payment requests for a listener, then submits or cancels them.
 */
package dialog;

import payment.PaymentRequest;

public interface PaymentService {
    PaymentRequest create(PaymentRequest.Listener listener);

    void submit(PaymentRequest paymentRequest);

    void cancel(PaymentRequest paymentRequest);

}
