package listeners;

/**
 * A page holding sub-tabs. The key names a sub-tab, optionally followed by ",subTab" for the
 * page inside it.
 */
public interface PackPageListener {
    void selectTab(String tab);
}
