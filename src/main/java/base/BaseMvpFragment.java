package base;

/**
 * A {@link BaseFragment} that owns a presenter, created by createPresenter on first use.
 */
public abstract class BaseMvpFragment<P> extends BaseFragment {
    private P presenter;

    public abstract P createPresenter();

    public P getPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
        }
        return presenter;
    }
}
