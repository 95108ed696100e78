package app.model;

/**
 * One-shot result callback: receives the loaded value (a page, a LoadResult, a string, ...) once
 * the work is done. Used with lambdas and anonymous classes throughout the app.
 */
public interface Callback2<T> {
    void onResult(T result);
}
