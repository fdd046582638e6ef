/*
 * Presenter contract for signing the user out, saving dark mode and loading the profile.
 */
package mvp;

import app.base.Presenter;

public interface MorePresenter extends Presenter<MoreView> {
    void exitUser(String action, String phone);

    void updateDarkMode(String action, String phone, boolean isDarkMode);

    void loadProfile(String phone);
}
