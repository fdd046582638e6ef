package app.base;

/**
 * Shared view contract. Visibility takes Android View constants such as VISIBLE or GONE.
 */
public interface BaseView {
    void showMessage(String message);
    void showError(String errorMsg);
    void setProgressVisibility(int visibility);
}
