/*
 * Generic contract that binds a presenter to a BaseView subtype through attachView.
 */
package app.base;

public interface Presenter<T extends BaseView> {
    void attachView(T t);
}
