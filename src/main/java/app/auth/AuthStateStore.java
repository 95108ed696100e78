/*
 * Keeps one process-wide OAuth AuthState, read once from private preferences when the store is
 * first built, and saved back as JSON after every change so later launches restore it.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

/**
 * Holds the one OAuth AuthState of the app and keeps it in shared preferences across launches.
 */
public class AuthStateStore {
    private static AuthStateStore instance;
    private final SharedPreferences prefs;
    private AuthState state;

    private AuthStateStore(Context context) {
        prefs = context.getSharedPreferences("AuthState", Context.MODE_PRIVATE);
        String json = prefs.getString("state", null);
        try {
            // No saved JSON, or JSON that fails to parse, starts an empty AuthState, so state is
            // never null.
            state = json != null ? AuthState.jsonDeserialize(json) : new AuthState();
        } catch (JSONException e) {
            state = new AuthState();
        }
    }

    public static synchronized AuthStateStore getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the store does not hold on to a caller's
            // activity.
            instance = new AuthStateStore(context.getApplicationContext());
        }
        return instance;
    }

    public AuthState current() {
        return state;
    }

    public void update(AuthState newState) {
        state = newState;
        // apply() saves in the background, while current() already returns the new state.
        prefs.edit().putString("state", newState.jsonSerializeString()).apply();
    }

    public void updateAfterAuthorization(AuthorizationResponse response, AuthorizationException ex) {
        // Changes the held instance in place; update(state) then saves it.
        state.update(response, ex);
        update(state);
    }

    public void updateAfterTokenResponse(TokenResponse response, AuthorizationException ex) {
        state.update(response, ex);
        update(state);
    }
}
