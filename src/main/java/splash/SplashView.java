/*
 * Receives the loaded SplashModel, or is told to move on to login.
 */
package splash;

import com.selveno.baghstore.Models.SplashModel;

import app.base.BaseView;

/**
 * View contract of the splash screen.
 */
public interface SplashView extends BaseView {
    void navigateToLogin();

    void onSplashLoaded(SplashModel splashModel);
}
