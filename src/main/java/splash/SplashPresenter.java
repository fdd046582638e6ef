/*
 * Presenter contract for the splash screen's single startup request, keyed by phone, device id,
 * app version and device.
 */
package splash;

import app.base.Presenter;

/**
 * Requests the splash data; the result reaches the view through onSplashLoaded, errors through
 * showMessage.
 */
public interface SplashPresenter extends Presenter<SplashView> {
    void requestSplashData(String action, String phone, String androidId, String appVersion, String device);
}
