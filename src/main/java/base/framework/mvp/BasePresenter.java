/*
 * Holds the view a presenter reports to, set once at construction.
 */
package base.framework.mvp;

public class BasePresenter<V> {
    protected V view;

    public BasePresenter(V view) {
        this.view = view;
    }
}
