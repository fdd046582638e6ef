package auth;

import app.base.Presenter;

/**
 * AuthPresenter
 * Handles authentication-related business logic.
 *
 * Description:
 * Manages sign-in, sign-up, and device data submission
 * operations between UI and backend services.
 *
 * Responsibilities:
 * - Handle sign-up and sign-in API calls
 * - Send device information to backend
 * - Manage loading state and notify UI
 *
 * Architecture:
 * Part of MVP pattern.
 * Communicates with {@link AuthView}.
 */
public interface AuthPresenter extends Presenter<AuthView> {
    /**
     * Sends device details. Only a successful response with a body reaches the view, through
     * showSuccess.
     */
    void sendDeviceData(String androidId, String phone, String device, String sdk, String brand, String osVersion);

    void signUp(String action, String phone, int code, String androidId);

    /**
     * Results reach the view through showSignInResult, or through showError on failure.
     */
    void signIn(String action, String phone, String androidId);
}
