/*
 * View callbacks for messages, errors and progress visibility, all optional no-ops.
 */
package app.base;

public interface BaseView {
    default void showMessage(String message) {}
    default void showError(String errorMsg) {}
    default void setProgressVisibility(int visibility) {}
}
