/*
 * Keeps process-wide session state: the current token key, fallback and refresh tokens, a
 * token-to-session map, and callbacks waiting for a new session. refreshTokenIfNeeded reads an
 * error body and, for a set of subStatus codes, either answers true at once when the token has
 * already changed or queues the callback and starts a relogin unless one was last started for the
 * same token. putAndNotify later stores the session and answers the queued callbacks with true;
 * otherwise the 600 ms timer from scheduleCallback, or failPendingCallbacks, answers false. Each
 * path removes the callbacks it answers, so the timer skips ones already handled.
 */
package app.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.auth.AuthManager;
import app.model.BooleanCallback;
import app.renderer.RendererController;

import java.util.ArrayList;
import java.util.HashMap;

import util.log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {

    public final HashMap cache = new HashMap();
    /**
     * Every access shown here locks on this list itself, including the delayed timeout check on
     * the main thread.
     */
    public final ArrayList pendingCallbacks = new ArrayList();

    public static final String TAG = "f1.c";
    public static SessionManager instance;
    /**
     * Bound to the main looper, so timeout answers run on the main thread whatever thread queued
     * the callback.
     */
    public final Handler mainHandler;

    public String currentKey;
    public String defaultToken;
    public String refreshToken;
    /**
     * Request token for which a relogin was last started; refreshTokenIfNeeded uses it to avoid a
     * second relogin, and putAndNotify uses it to skip notifying for that token.
     */
    public String lastToken;


    public static SessionManager getInstance() {
        if(instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }


    public SessionManager() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Prefers the renderer's token, falls back to defaultToken, and overwrites currentKey on every
     * call; getEncodedKey and getCachedValue read whatever this stored last.
     */
    public String loadToken() {
        currentKey = RendererController.getInstance().getTidalToken();
        if(currentKey == null)
            currentKey = defaultToken;
        return AuthManager.withBearer(currentKey);
    }

    public String getEncodedKey() {
        return AuthManager.withBearer(currentKey);
    }

    /**
     * Loads a key only while none is set; after that, a changed renderer token is seen only once
     * loadToken runs again.
     */
    public String getCachedValue() {
        if(currentKey == null)
            loadToken();
        return getCached(currentKey);
    }


    public String getCached(final String key) {
        // Returns null when no session was stored under that key.
        return (String) cache.get(key);
    }

    public final void scheduleCallback(final BooleanCallback bc) {
        if(bc != null) {
            synchronized(pendingCallbacks) {
                pendingCallbacks.add(bc);
            }
            // fail the callback if no new session arrived within 600 ms
            this.mainHandler.postDelayed(() -> {
                synchronized (SessionManager.this.pendingCallbacks) {
                    if (pendingCallbacks.contains(bc)) {
                        bc.onResult(false);
                        pendingCallbacks.remove(bc);
                    }
                }
            }, 600);
        }
    }

    /**
     * Returns true when the caller should wait or retry. Returns false when either argument is
     * null, the JSON lacks an int subStatus, the code is not in the list, or no refresh token is
     * set.
     */
    public boolean refreshTokenIfNeeded(final String token, final int code, final String errorJson, BooleanCallback bc) {
        if(errorJson != null && token != null) {
            try {
                JSONObject object = new JSONObject(errorJson);
                int subStatus = object.getInt("subStatus");
                switch(subStatus) {
                    case 11001:
                    case 11002:
                    case 11003:
                    case 6001:
                    case 11101:
                        Logger2.debug(TAG, "Token need refresh");
                        RendererController rc = RendererController.getInstance();
                        final String cur = rc.getTidalToken();
                        // The request token is compared with the wrapped form of the renderer's
                        // current token; if they differ, a newer token already exists and the
                        // caller can retry with it at once.
                        if(!token.equals(AuthManager.withBearer(cur))) {
                            // token already changed since the request, let the caller retry
                            if(bc != null) {
                                bc.onResult(true);
                            }
                            return true;
                        }
                        // Example: subStatus 11002, a token equal to the wrapped renderer token, a
                        // different lastToken and a refresh token set. The callback is queued,
                        // relogin starts, lastToken becomes the token and true is returned; a
                        // second such call queues its callback and returns true without another
                        // relogin.
                        scheduleCallback(bc);

                        // relogin only once per token
                        if(!token.equals(lastToken)) {
                            Logger2.debug(TAG, "Relogin to get new token");
                            if(!TextUtils.isEmpty(refreshToken)) {
                                rc.relogin(refreshToken, cur);
                                lastToken = token;
                                return true;
                            }
                        } else {
                            return true;
                        }
                        // Reached when no refresh token is set: false is returned, yet the
                        // callback stays queued and gets false from the timer unless a session
                        // arrives first.
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void putAndNotify(final String token, final String session) {
        // The session is cached before the check below, so even a null or already-relogged token
        // gets an entry.
        cache.put(token, session);
        // Example: a relogin started for token A sets lastToken to A. A session stored under A
        // only caches, while one stored under a new token B answers all queued callbacks with
        // true.
        if(token == null || token.equals(lastToken)) {
            // nothing to notify for a null or already handled token
            return;
        }
        synchronized (SessionManager.this.pendingCallbacks) {
            for(Object o : pendingCallbacks) {
                BooleanCallback bc = (BooleanCallback) o;
                bc.onResult(true);
            }
            pendingCallbacks.clear();
        }
    }

    /**
     * An empty or null value makes refreshTokenIfNeeded skip the relogin and return false.
     */
    public void setRefreshToken(String refresh)
    {
        this.refreshToken = refresh;
    }

    public void setDefaultToken(String token) {
        defaultToken = token;
    }

    public void failPendingCallbacks() {
        // Clearing under the same lock the timer uses means later timeouts find nothing and stay
        // silent.
        synchronized (SessionManager.this.pendingCallbacks) {
            for(Object o : pendingCallbacks) {
                BooleanCallback bc = (BooleanCallback) o;
                bc.onResult(false);
            }
            pendingCallbacks.clear();
        }
    }
}
