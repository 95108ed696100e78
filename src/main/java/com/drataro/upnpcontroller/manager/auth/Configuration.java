package com.drataro.upnpcontroller.manager.auth;

import android.content.Context;
import android.net.Uri;

import net.openid.appauth.connectivity.ConnectionBuilder;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import app.resource.ConfigIds;
import app.resource.StringResources;

/**
 * The OAuth client settings: a JSON resource (client_id, authorization_scope,
 * authorization_endpoint_uri, token_endpoint_uri, https_required); the client id that the app
 * decodes from its settings replaces the resource's. The setting tidal.oauth.url (a system property)
 * points the sign-in page and the token endpoint at another address: its "authorize" and "token".
 */
public class Configuration {
    private final JSONObject config = new JSONObject();

    public Configuration(Context context) {
        this(context, ConfigIds.auth_config);
    }

    public Configuration(Context context, int configId) {
        try (InputStream in = context.getResources().openRawResource(configId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            merge(out.toString("UTF-8"));
            String url = System.getProperty("tidal.oauth.url");
            if (url != null) {
                config.put("authorization_endpoint_uri", url + "authorize").put("token_endpoint_uri", url + "token").put("https_required", false);
            }
        } catch (IOException | JSONException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** The sign-in page the app opens: the setting's, else the resource auth_login_domain. */
    public static String loginPage(Context context) {
        String url = System.getProperty("tidal.oauth.url");
        return url != null ? url + "authorize" : context.getString(StringResources.auth_login_domain);
    }

    public void setDecodedConfig(String clientId) {
        try {
            config.put("client_id", clientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void merge(String json) {
        try {
            JSONObject source = new JSONObject(json);
            for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
                String key = keys.next();
                config.put(key, source.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getClientId() {
        return config.optString("client_id", null);
    }

    public String getScope() {
        return config.optString("authorization_scope", null);
    }

    public Uri getAuthEndpointUri() {
        return Uri.parse(config.optString("authorization_endpoint_uri"));
    }

    public Uri getTokenEndpointUri() {
        return Uri.parse(config.optString("token_endpoint_uri"));
    }

    /**
     * With https_required false, plain http endpoints are allowed too.
     */
    public ConnectionBuilder getConnectionBuilder() {
        if (config.optBoolean("https_required", true)) {
            return DefaultConnectionBuilder.INSTANCE;
        }
        return uri -> (HttpURLConnection) new URL(uri.toString()).openConnection();
    }
}
