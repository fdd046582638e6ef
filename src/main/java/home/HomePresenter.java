package home;

import app.base.Presenter;

/**
 * HomePresenter
 * Handles home screen data loading and settings synchronization.
 *
 * Description:
 * Loads main dashboard data, profile information,
 * and application settings from backend services.
 *
 * Responsibilities:
 * - Fetch main screen data
 * - Load user profile
 * - Retrieve application settings
 *
 * Architecture:
 * Part of MVP pattern.
 * Communicates with {@link HomeView}.
 */
public interface HomePresenter extends Presenter<HomeView> {
    void loadMainData();

    void loadProfile(String phoneNumber);

    /**
     * Requests the user's settings. The result reaches the view through showSettings.
     */
    void loadSettings(String userId);
}
