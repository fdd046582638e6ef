package auth;

import com.selveno.baghstore.Models.SignInModel;
import com.selveno.baghstore.Models.SignUpModel;

import app.base.BaseView;

/**
 * AuthView
 * View contract for authentication-related UI updates.
 *
 * Description:
 * Defines methods for displaying authentication results
 * such as sign-in, sign-up, and device submission status.
 *
 * Responsibilities:
 * - Display sign-in and sign-up responses
 * - Display device data submission status
 * - Decouple authentication logic from UI
 *
 * Architecture:
 * Consumed by {@link AuthPresenter}.
 *
 * Design Notes:
 * - Inherits {@link BaseView} for shared UI behavior
 * - Follows MVP pattern to separate UI from business logic
 */
public interface AuthView extends BaseView {
    /**
     * Receives only the first element of the list returned by sign-up.
     */
    void showSignUpResult(SignUpModel model);

    void showSignInResult(SignInModel model);

    /**
     * Receives the success flag from the device-data response. It is called only when that
     * response succeeded and has a body.
     */
    void showSuccess(boolean isSuccess);
}
