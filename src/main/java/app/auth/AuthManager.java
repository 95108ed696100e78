/*
 * Runs an OAuth authorization-code login through AppAuth. The constructor records an optional
 * config id and Base64-decoded configuration text, and initialize() builds the Configuration,
 * loads the shared AuthStateStore, prepares the pending AuthorizationRequest and creates an
 * AuthorizationService. startLogin() opens the login page, and the redirect returns through
 * handleDeepLink to handleAuthResponse, exchangeCode, requestToken and handleTokenResponse.
 * Results reach observers through three LiveData fields set with postValue, so callbacks on any
 * thread can update them. initialize() must run first, because the other steps read configuration,
 * authStore, mAuthRequest and mAuthService.
 */
package app.auth;

import app.resource.StringResources;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.lifecycle.MutableLiveData;

import com.drataro.upnpcontroller.manager.auth.Configuration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import util.log.Logger2;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.RegistrationResponse;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONObject;

public class AuthManager {
    public static String logTag = "a";
    public Context context;
    public WebViewHost webViewHost;
    public Configuration configuration;
    public AuthStateStore authStore;
    public AuthorizationRequest mAuthRequest;

    /**
     * Holds the current access token, or null after refreshAuthState clears it.
     */
    public MutableLiveData<String> accessTokenLiveData = new MutableLiveData<>();
    /**
     * True while a code exchange is in flight, and false once it ends or is abandoned.
     */
    public MutableLiveData<Boolean> authFlowLiveData = new MutableLiveData<>();
    /**
     * Set only by notifyAuthorized, after the tokens are stored.
     */
    public MutableLiveData<AuthManager.AuthSnapshot> userLiveData = new MutableLiveData<>();

    /**
     * Stays -1 unless the constructor gets a positive id, so a passed 0 behaves like no id when
     * initialize() picks a Configuration constructor.
     */
    public int configId = -1;
    /**
     * Null when no Base64 text was given or when UnsupportedEncodingException was thrown;
     * otherwise initialize() applies it to the configuration.
     */
    public String decodedInput = null;

    public static String bearerPrefix = "Bearer ";

    /**
     * Null or empty tokens come back unchanged, while "abc" becomes "Bearer abc".
     */
    public static String withBearer(String token) {
        return TextUtils.isEmpty(token) ? token : bearerPrefix + token;
    }

    public AuthorizationService mAuthService;

    public AuthManager(Context context, int configId, String base64Config) {
        this.context = context;

        // Only a Context that also implements WebViewHost can get the in-app WebView path in
        // startLogin.
        if (context instanceof WebViewHost) {
            webViewHost = (WebViewHost)context;
        }
        if (configId > 0) {
            this.configId = configId;
        }

        if (base64Config != null) {
            try {
                // Pad to a multiple of 4 characters before Base64 decoding
                while (base64Config.length() % 4 != 0) {
                    // For example, a 10-character input gets two '=' appended, reaching 12.
                    base64Config += "=";
                }
                decodedInput = new String(Base64.decode(base64Config, Base64.DEFAULT), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Yields one "&key=value" pair with the value URL-encoded, so buildLoginUrl can append pairs
     * after its fixed base parameters. If encoding throws, the pair becomes an empty string and is
     * dropped from the URL.
     */
    public final String queryParam(String key, String value) {
        try {
            return "&" + key + "=" + URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void dispose() {
        if (mAuthService != null) {
            mAuthService.dispose();
        }
    }

    /**
     * Saves a new AuthState that keeps only the service configuration and any registration
     * response, which discards the tokens and authorization results. Without a service
     * configuration the stored state is left as it is, but the published token is still cleared.
     */
    public void refreshAuthState() {
        if (authStore == null) {
            return;
        }
        AuthState authState = authStore.current();
        AuthorizationServiceConfiguration authServiceConfig = authState.getAuthorizationServiceConfiguration();
        if (authServiceConfig != null) {
            AuthState newState = new AuthState(authServiceConfig);
            RegistrationResponse reg = authState.getLastRegistrationResponse();
            if (reg != null) {
                newState.update(reg);
            }
            authStore.update(newState);
        }
        accessTokenLiveData.postValue(null);
    }

    /**
     * Returns true only when the URI has a non-empty code and its state equals the pending
     * request's state. A state mismatch, or the lack of a pending request, is reported before any
     * token exchange. A URI without a code is ignored.
     */
    public boolean handleDeepLink(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri intentData = intent.getData();
        if (intentData == null) {
            return false;
        }
        Logger2.info(logTag, "deeplink:" + intentData);
        String code = intentData.getQueryParameter("code");
        String state = intentData.getQueryParameter("state");
        if (!TextUtils.isEmpty(code)) {
            if (mAuthRequest == null || !TextUtils.equals(state, mAuthRequest.state)) {
                showNotAuthorized("Authorization state does not match the pending request");
                return false;
            }
            handleAuthResponse(intentData, null, intent);
            return true;
        }

        return false;
    }

    /**
     * The username comes from a JSON string in the last token response's "user" parameter. Any
     * failure, such as no token response, no parameter or bad JSON, is caught and leaves the
     * username empty, so the token is still published.
     */
    public final void notifyAuthorized() {
        String username = "";
        try {
            String userStr = authStore.current().getLastTokenResponse().additionalParameters.get("user");
            JSONObject userJSON = new JSONObject(userStr);
            username = userJSON.getString("username");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.info(logTag, "displayAuthorized");
        Logger2.info(logTag, "getAccessToken()" + (authStore.current().getAccessToken() != null));
        Logger2.info(logTag, "getIdToken()" + (authStore.current().getIdToken() != null));
        Logger2.info(logTag, "getRefreshToken()" + (authStore.current().getRefreshToken() != null));
        Logger2.info(logTag, "displayAuthorized:" + authStore);
        Logger2.info(logTag, "username:" + username);

        accessTokenLiveData.postValue(authStore.current().getAccessToken());
        userLiveData.postValue(new AuthManager.AuthSnapshot(authStore.current().getAccessToken(),
                authStore.current().getRefreshToken(), configuration.getClientId(), username,
                authStore.current().getAccessTokenExpirationTime()));
    }

    /**
     * Both status hooks only log their message.
     */
    public final void showLoading(String string) {
        Logger2.info(logTag, "displayLoading:" + string);
    }

    public final void showNotAuthorized(String string) {
        Logger2.info(logTag, "displayNotAuthorized:" + string);
    }

    /**
     * Whatever the outcome, the flow is marked finished only after handleTokenResponse has updated
     * the store.
     */
    public final void exchangeCode(AuthorizationResponse authRequest) {
        showLoading("Exchanging authorization code");

        requestToken(authRequest.createTokenExchangeRequest(), new AuthorizationService.TokenResponseCallback() {
            @Override
            public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException authException) {
                handleTokenResponse(tokenResponse, authException);
                authFlowLiveData.postValue(false);
            }
        });
    }

    /**
     * Takes the client authentication from the current stored AuthState. When it can be built,
     * mAuthService later calls the callback with the response or the error.
     */
    public final void requestToken(TokenRequest mAuthorizationRequest, AuthorizationService.TokenResponseCallback tokenResponseCallback) {

        ClientAuthentication clientAuthentication;
        // If client authentication cannot be built, no request is sent and the callback is never
        // invoked, so the flow is ended here.
        try {
            clientAuthentication = authStore.current().getClientAuthentication();
        } catch (ClientAuthentication.UnsupportedAuthenticationMethod ex) {
            Logger2
                    .warn(
                            logTag,
                            "Token request cannot be made, client authentication for the token "
                                    + "endpoint could not be constructed (%s)",
                            ex);
            showNotAuthorized("Client authentication method is unsupported");
            authFlowLiveData.postValue(false);
            return;
        }
        mAuthService.performTokenRequest(
                mAuthorizationRequest, clientAuthentication, tokenResponseCallback);
    }


    /**
     * Needs a non-null mAuthRequest, so initialize() must have run.
     */
    public String getRedirectUri() {
        return mAuthRequest.redirectUri.toString();
    }

    /**
     * The service configuration has no registration endpoint, and "bearer" is passed as the
     * response type. A null codeVerifier leaves the builder's default in place instead of
     * overriding it.
     */
    public final AuthorizationRequest buildAuthRequest(String codeVerifier) {
        Uri authEndpoint = configuration.getAuthEndpointUri();
        Uri tokenEndpoint = configuration.getTokenEndpointUri();

        Logger2.info(logTag, "authUri:" + authEndpoint + " tokenUri:" + tokenEndpoint);
        AuthorizationServiceConfiguration serviceConfig = new AuthorizationServiceConfiguration(authEndpoint, tokenEndpoint, null);
        AuthorizationRequest.Builder authRequestBuilder = new AuthorizationRequest.Builder(
                serviceConfig,
                configuration.getClientId(),
                "bearer", Uri.parse(context.getString(StringResources.auth_redirect_full_link)));
        authRequestBuilder.setScope(configuration.getScope());
        if (codeVerifier != null) {
            authRequestBuilder.setCodeVerifier(codeVerifier);
        }
        return authRequestBuilder.build();
    }

    public final void handleAuthResponse(Uri responseData, String username, Intent intent) {
        // If the store is already authorized, the stored tokens are republished and the response
        // URI is never parsed.
        if (authStore.current().isAuthorized()) {
            notifyAuthorized();
            return;
        }

        // A non-null username that differs from the pending verifier rebuilds the request with it
        // as the verifier, so the response is matched against that new request.
        if (username != null && !username.equals(mAuthRequest.codeVerifier)) {
            mAuthRequest = buildAuthRequest(username);
        }

        if (mAuthRequest != null) {
            AuthorizationResponse mAuthorizationResponse = new AuthorizationResponse.Builder(mAuthRequest).fromUri(responseData).build();
            AuthorizationException ex = AuthorizationException.fromIntent(intent);
            // An error carried by the intent is recorded in the store before the branches below
            // run.
            if (ex != null) {
                authStore.updateAfterAuthorization(mAuthorizationResponse, ex);
            }
            // Each branch that does not exchange the code sets this back to false, while
            // exchangeCode clears it when the token call returns.
            authFlowLiveData.postValue(true);
            String state = responseData.getQueryParameter("state");
            if (mAuthorizationResponse.authorizationCode != null) {
                authStore.updateAfterAuthorization(mAuthorizationResponse, ex);
                exchangeCode(mAuthorizationResponse);
            } else if (ex != null) {
                showNotAuthorized("Authorization flow failed: " + ex.getMessage());
                Logger2.info(logTag, "displayNotAuthorized detail:" + ex);
                authFlowLiveData.postValue(false);
            } else {
                showNotAuthorized("No authorization state retained - reauthorization required");
                authFlowLiveData.postValue(false);
            }
        }
    }

    /**
     * The response or error is stored first, so isAuthorized reflects the exchange result. On
     * failure the message includes the OAuth error code only when an exception exists.
     */
    public final void handleTokenResponse(TokenResponse mTokenResponse, AuthorizationException authException) {
        authStore.updateAfterTokenResponse(mTokenResponse, authException);
        if (!authStore.current().isAuthorized()) {
            String message =
                    "Authorization Code exchange failed "
                            + ((authException != null) ? authException.error : "");

            showNotAuthorized(message);
            Logger2.info(logTag, "displayNotAuthorized detail:" + authException);
        } else {
            notifyAuthorized();
        }
    }

    public void initialize() {
        // The id-based Configuration is used only when configId is non-negative, and any decoded
        // configuration text is then applied on top of it.
        if (configId >= 0) {
            configuration = new Configuration(context, configId);
        } else {
            configuration = new Configuration(context);
        }

        if (decodedInput != null) {
            configuration.setDecodedConfig(decodedInput);
        }

        authStore = AuthStateStore.getInstance(context);
        // Publishing the stored token right away lets observers see an existing login before any
        // new flow runs.
        accessTokenLiveData.postValue(authStore.current().getAccessToken());

        // A fresh request replaces the state and challenge of any earlier login, so a redirect
        // meant for an older request fails the state check in handleDeepLink.
        mAuthRequest = buildAuthRequest(null);
        // The previous service is released before it is replaced, so repeated initialize() calls
        // leave only one live service.
        if (mAuthService != null) {
            mAuthService.dispose();
        }
        // Token requests use the configuration's connection builder for their networking.
        mAuthService = new AuthorizationService(context, new AppAuthConfiguration.Builder().setConnectionBuilder(configuration.getConnectionBuilder()).build());
    }

    /**
     * The URL carries the pending request's redirect URI, state and PKCE challenge, so the later
     * redirect is validated against the same mAuthRequest. The WebViewHost is asked on each call,
     * and a Custom Tab is used when it cannot open the page.
     */
    public void startLogin() {
        String url = buildLoginUrl(Configuration.loginPage(context),
                getRedirectUri(),
                mAuthRequest.state,
                getCodeVerifierChallenge(), getCodeVerifierChallengeMethod());
        Logger2.info(logTag, "open page:" + url);

        if (webViewHost != null && webViewHost.isSupportOpenWeb()) {
            webViewHost.startWebView(url);
        } else {
            CustomTabsIntent.Builder customTabsIntentBuilder = mAuthService.createCustomTabsIntentBuilder(Uri.parse(url));
            customTabsIntentBuilder.setShowTitle(true);
            CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();
            customTabsIntent.launchUrl(context, Uri.parse(url));
        }
    }

    public String getCodeVerifierChallenge() {
        return mAuthRequest.codeVerifierChallenge;
    }

    public String getCodeVerifierChallengeMethod() {
        return mAuthRequest.codeVerifierChallengeMethod;
    }

    /**
     * Null parts are skipped, and the challenge pair is added only when both values are present.
     * For example, base "B", base parameters "P", redirect "r", state "s" and no challenge give
     * "B?P&redirect_uri=r&client_id=…&state=s".
     */
    public String buildLoginUrl(String baseUrl, String redirectUri, String state,
                                String codeChallenge, String challengeMethod) {
        String url = baseUrl + "?" + context.getString(StringResources.auth_base_param);
        if (redirectUri != null) {
            url += queryParam("redirect_uri", redirectUri);
        }
        if (configuration != null && configuration.getClientId() != null) {
            url += queryParam("client_id", configuration.getClientId());
        }
        if (state != null) {
            url += queryParam("state", state);
        }

        if (codeChallenge != null && challengeMethod != null) {
            url += queryParam("code_challenge", codeChallenge);
            url += queryParam("code_challenge_method", challengeMethod);
        }
        return url;
    }

    /**
     * An inner class, so each snapshot needs an AuthManager instance. The expiry comes from
     * AppAuth and may be null when no expiry is known.
     */
    public class AuthSnapshot {
        public String accessToken;
        public String refreshToken;
        public String clientId;
        public String username;
        public Long expirationTime;

        public AuthSnapshot(String accessToken, String refreshToken, String clientId, String username, Long expirationTime) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.clientId = clientId;
            this.username = username;
            this.expirationTime = expirationTime;
        }
    }

    /**
     * Implemented by a Context that can show the login page inside the app.
     */
    public interface WebViewHost {
        void startWebView(String url);
        boolean isSupportOpenWeb();
    }
}
