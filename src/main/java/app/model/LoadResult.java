package app.model;

import okhttp3.Headers;

/**
 * To hold the result to indicate the loading status and the loaded data if any.
 */
public class LoadResult {
    /**
     * All fields are public and unset by default; success starts false.
     */
    public Object data;
    public Throwable error;
    public String message;
    public boolean success;
    public int attempts;
    public Headers state;
}
