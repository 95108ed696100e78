package app.model;

/**
 * Paired callbacks for a page inside a pager or container: shown and hidden, with no arguments.
 * The names differ from Fragment's own onStart/onStop lifecycle methods.
 */
public interface Listener {
    void onPageShown();
    void onPageHidden();
}
