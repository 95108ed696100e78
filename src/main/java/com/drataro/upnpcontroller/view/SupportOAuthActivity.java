/*
 * Activity base that owns an AuthManager for an OAuth login. It creates and initializes the
 * manager in onCreate, after BaseActivity's setup, and disposes of it in onDestroy. Redirects
 * coming from new intents, restored intents or the in-app web view's deep links are passed to it.
 */
package com.drataro.upnpcontroller.view;

import app.ConfigManager;
import app.NowPlayingState;
import app.auth.AuthManager;
import app.browse.WebViewDialog;
import app.brivalor.manager.BrivaLorManager;
import app.resource.BoolIds;
import app.resource.ConfigIds;
import app.resource.StringResources;
import util.log.Logger2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class SupportOAuthActivity extends BaseActivity implements AuthManager.WebViewHost, WebViewDialog.DeepLinkHandler {

    protected AuthManager tidalOAuthManager = null;
    @Override
    public boolean handleDeepLink(String ddd) {
        Uri uri = Uri.parse(ddd);

        String deeplinkHost =  getString(StringResources.auth_redirect_scheme_lower);
        if (deeplinkHost.equalsIgnoreCase(uri.getScheme())) {
            Intent intent = new Intent();
            intent.setData(uri);
            if (tidalOAuthManager != null) {
                return tidalOAuthManager.handleDeepLink(intent);
            }
        }
        Logger2.debug("Main", "BrivaLorManager link:"+ddd);
        if ("https://account.brivalor.com/oauth2/device/done".equals(ddd)) {
            BrivaLorManager.getInstance().onDeviceAuthDone();
            return true;
        }

        return false;
    }

    @Override
    public boolean isSupportOpenWeb() {
        return getResources().getBoolean(BoolIds.oauth_use_internal_browse);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (tidalOAuthManager == null) {

            tidalOAuthManager = new AuthManager(this, ConfigIds.auth_config, ConfigManager.getInstance().getAppConfig().getTid());
            tidalOAuthManager.initialize();
        }
        // The launch intent is passed to the manager only when the activity is being recreated
        // from saved state.
        if (savedInstanceState != null) {
            tidalOAuthManager.handleDeepLink(getIntent());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.tidalOAuthManager != null) {
            this.tidalOAuthManager.dispose();
            this.tidalOAuthManager = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (tidalOAuthManager != null) {
            tidalOAuthManager.handleDeepLink(intent);
        }
    }

    /**
     * Refreshes the auth state and initializes again before starting the login, and does nothing
     * before onCreate or after onDestroy.
     */
    public void openOAuthLoginPage() {
        if (tidalOAuthManager != null) {
            tidalOAuthManager.refreshAuthState();
            tidalOAuthManager.initialize();
            tidalOAuthManager.startLogin();
        }
    }

    @Override
    public void startWebView(String ddd) {

        // The given string is shown through the shared error dialog; no page is loaded here.
        NowPlayingState.getInstance().showErrorDialog(ddd);
    }
}
