package app.core;

import app.model.BooleanCallback;

import brivalor.auth.BrivalorTerritory;

/**
 * The Brivalor session: the access token that the renderer hands over, the user's territory, and
 * whether the service has reported the token expired.
 */
public class AppConfig {
    public static AppConfig instance;

    public String accessToken;
    public BrivalorTerritory territory;
    public boolean expired;
    public boolean ready;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * A new token is no longer expired.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        this.expired = false;
    }

    public BrivalorTerritory getRegion() {
        return territory;
    }

    public void setTerritory(BrivalorTerritory territory) {
        this.territory = territory;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void reset() {
        expired = false;
    }

    /**
     * For a 401 answer to a request sent with token key: when the token has changed since, the
     * request is retried (isRetry gets true) and true is returned; otherwise the token is marked
     * expired and false lets the caller report the failure.
     */
    public boolean handleErrorResponse(String key, int code, String errorBody, BooleanCallback isRetry) {
        if (code != 401) {
            return false;
        }
        if (key != null && !key.equals(accessToken)) {
            isRetry.onResult(true);
            return true;
        }
        setExpired(true);
        return false;
    }
}
