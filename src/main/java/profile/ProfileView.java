package profile;

import app.base.BaseView;

/**
 * ProfileView
 * View contract for displaying profile-related results.
 *
 * Description:
 * Defines UI-level callbacks required to render
 * profile data returned from backend services.
 *
 * Responsibilities:
 * - Display profile update results
 * - Decouple business logic from UI
 *
 * Architecture:
 * Consumed by {@link ProfilePresenter}.
 *
 * Design Notes:
 * - Follows MVP pattern for separation of concerns
 * - Extends BaseView for common loading & error handling
 */
public interface ProfileView extends BaseView {
    /**
     * Receives the result string from the edit response body. The presenter calls this only for a
     * successful response that has a body.
     */
    void showEditResult(String result);
}
