/*
 * Loads a given URL in a full-screen WebView and decides, link by link, whether navigation stays
 * inside the view, opens in an external browser, or goes to the hosting activity as a deep link.
 * newInstance and newOAuthInstance store the URL and the OAuth flag in the arguments. config reads
 * them, classifies the URL as a login, Plex, signup or Amazon page, and sets the WebView options
 * and buttons from those flags. WebClient records each finished page in currentUrl and routes
 * request-based navigations through handleUrl. stateSaved, set by onSaveInstanceState and cleared
 * by onResume, keeps onDismiss from clearing the shared page state during a state save.
 */
package app.browse;

import app.amazon.AmazonSource;
import app.ConfigManager;
import app.NowPlayingState;
import app.model.ObjectBuilder;
import app.resource.LayoutIds;
import app.resource.ViewIds;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.drataro.upnpcontroller.manager.auth.Configuration;
import com.drataro.upnpcontroller.view.FullScreenDialogFragment;

import util.log.Logger2;

public class WebViewDialog extends FullScreenDialogFragment {
    public static final String TAG = "n1.b8";

    /**
     * The hosting activity implements this when it can consume a URL. A true return tells
     * handleUrl the link was handled, and the dialog then dismisses itself.
     */
    public interface DeepLinkHandler {
        boolean handleDeepLink(String deepLink);
    }

    private static final String WEB_VIEW_URL_KEY = "WEB_VIEW_URL_KEY";
    private static final String OAUTH_MODE_KEY = "OAUTH_MODE_KEY";

    public WebView webView;
    public ImageView browserButton;
    public ImageView exitButton;

    /**
     * The URL the dialog was opened with. handleUrl compares navigations with it, and the browser
     * button opens it.
     */
    public String url;
    /**
     * Last URL reported by onPageFinished. It is null until the first page finishes, and until
     * then handleUrl lets every navigation follow the WebView default.
     */
    public String currentUrl;
    /**
     * Page-type flags, set in config from the opening URL. They choose JavaScript, DOM storage,
     * the browser button's visibility and the routing in handleUrl.
     */
    public boolean isAuthLogin = false;
    public boolean isVeltabexSignup = false;
    public boolean isAmazon = false;
    public boolean isPlex = false;
    /**
     * Read from the OAUTH_MODE_KEY argument. When true, handleUrl offers every navigation to the
     * activity's DeepLinkHandler first.
     */
    public boolean oauthMode;
    public boolean stateSaved;

    @Override
    public void findView(@NonNull View v) {
        super.findView(v);
        webView = v.findViewById(ViewIds.wv_main);
        browserButton = v.findViewById(ViewIds.iv_browser);
        exitButton = v.findViewById(ViewIds.iv_exit);
    }

    /**
     * Returns true when the WebView has handled back by stepping through its own history.
     * Otherwise, on the Amazon page, it reloads AmazonSource, then returns false so the caller
     * performs its default back handling.
     */
    @Override
    public boolean onBackPressed() {
        // Handle in-WebView back navigation first
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true; // Consume the event
        }
        if (this.isAmazon) {
            AmazonSource.getInstance().reload();
        }
        return false;
    }

    private void config(Bundle savedInstanceState) {
        // Arguments are read only while url is null, so a url already set on this instance takes
        // precedence. A missing OAUTH_MODE_KEY counts as false.
        if ((url==null) && (getArguments() != null)) {
            url = getArguments().getString(WEB_VIEW_URL_KEY);
            if (getArguments().containsKey(OAUTH_MODE_KEY)) {
                oauthMode = getArguments().getBoolean(OAUTH_MODE_KEY);
            } else {
                oauthMode = false;
            }
        }
        // The three checks are exclusive and run in order, so a URL matching the login-page prefix
        // is never also marked as Plex or signup. The Amazon check below is independent of this
        // chain.
        if (url != null) {
            if (url.startsWith(Configuration.loginPage(requireContext()))) {
                isAuthLogin = true;
            } else if (url.startsWith("https://www.plex.tv")) {
                isPlex = true;
            } else if (url.startsWith(ConfigManager.getInstance().getAppConfig().getVeltabexSignupLink())) {
                isVeltabexSignup = true;
            }
        }

        // The setting amazon.login.url (a system property) points Amazon's sign-in page at another address.
        if ((url !=null) && (url.startsWith(System.getProperty("amazon.login.url", "https://www.amazon.com/ap/oa")))){
            isAmazon = true;
        }
        // The client is installed before loadUrl so that it also receives onPageFinished for the
        // first page.
        WebViewClient webViewClient = new WebClient();
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // JavaScript is enabled only for login, signup, Amazon, Plex and OAuth pages, and DOM
        // storage only for Plex.
        if (isAuthLogin || isVeltabexSignup || isAmazon || isPlex || oauthMode) {
            webView.getSettings().setJavaScriptEnabled(true);
            if (isPlex) {
                webView.getSettings().setDomStorageEnabled(true);
            }
        }
        if (url != null) {
            webView.loadUrl(url);
        }

        exitButton.setOnClickListener(v -> {
            if (isAmazon) {
                AmazonSource.getInstance().reload();
            }
            dismiss();
        });

        // The browser button is hidden for login, signup, Amazon and OAuth pages, so only Plex
        // pages and unclassified pages offer it.
        browserButton.setVisibility((isAuthLogin || isVeltabexSignup || isAmazon || oauthMode)? View.INVISIBLE : View.VISIBLE);

        // Opens the original url of the dialog, not currentUrl.
        browserButton.setOnClickListener(v -> {
            openExternal(url);
        });
    }

    /**
     * Null or empty URLs are ignored. The first attempt targets the com.android.chrome package
     * with ACTION_MAIN and the URL as data. If no such activity exists, a plain ACTION_VIEW intent
     * lets the system choose a handler. Those failures are logged instead of thrown, and an
     * IllegalStateException from the first attempt skips the fallback.
     */
    public final void openExternal(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent customIntent = new Intent(Intent.ACTION_MAIN);
                customIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                customIntent.setPackage("com.android.chrome");
                Uri uri = Uri.parse(url);
                customIntent.setData(uri);

                startActivity(customIntent);
            } catch (ActivityNotFoundException e) {
                try {
                    Intent customIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(customIntent);
                } catch (ActivityNotFoundException e2) {
                    Logger2.error(getClass().getSimpleName(), e2.toString());
                } catch (IllegalStateException e2) {
                    Logger2.error(getClass().getSimpleName(), e2.toString());
                }
            } catch (IllegalStateException e) {
                Logger2.error(getClass().getSimpleName(), e.toString());
            }
        }
    }

    /**
     * Builds a non-OAuth dialog. The URL travels in the arguments, so it survives recreation of
     * the fragment.
     */
    public static WebViewDialog newInstance(String url) {
        WebViewDialog dialog = new WebViewDialog();
        Bundle args = new Bundle();
        args.putString(WEB_VIEW_URL_KEY, url);
        args.putBoolean(OAUTH_MODE_KEY, false);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Same as newInstance, except that the caller chooses the OAuth flag.
     */
    public static WebViewDialog newOAuthInstance(String url, boolean oauthMode) {
        WebViewDialog dialog = new WebViewDialog();
        Bundle args = new Bundle();
        args.putString(WEB_VIEW_URL_KEY, url);
        args.putBoolean(OAUTH_MODE_KEY, oauthMode);
        dialog.setArguments(args);
        return dialog;
    }

    public WebViewDialog() {
        //NOP
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.dialog_web_view, container, false);

        // Cleared for each new view, so an earlier state save does not block the cleanup of the
        // next dismissal.
        stateSaved = false;
        findView(v);
        config(savedInstanceState);

        return v;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismissal after a state save leaves showWebPage and showOAuthWebPage untouched.
        if (stateSaved) {
            return;
        }
        NowPlayingState.getInstance().showWebPage.postValue(null);
        // An OAuth page URL still pending when the dialog closes is moved to
        // closeOAuthWebPageEvent, which reports the closed login page.
        String errorMessage = (String) NowPlayingState.getInstance().showOAuthWebPage.getValue();
        if (errorMessage != null) {
            NowPlayingState.getInstance().showOAuthWebPage.postValue(null);
            NowPlayingState.getInstance().closeOAuthWebPageEvent.postValue(errorMessage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back in the foreground, a later dismissal again counts as a real close.
        stateSaved = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    /**
     * Returns true to stop the WebView from loading url, and false to let it load. onDefault
     * supplies the WebView's own decision; it counts only when it yields Boolean.TRUE, and a null
     * onDefault counts as false. The routing order is: OAuth deep link, no page finished yet, same
     * page as the opening URL, Plex, signup, pages other than login or Amazon, same login domain,
     * and finally a deep link for links that leave the login domain.
     */
    public final boolean handleUrl(WebView webView, String url, final ObjectBuilder onDefault) {
        // In OAuth mode every navigation goes to the hosting activity first. A handled link closes
        // the dialog; anything else follows onDefault.
        if (oauthMode) {
            FragmentActivity activity = getActivity();
            DeepLinkHandler handler = null;
            if (activity instanceof DeepLinkHandler) {
                handler = (DeepLinkHandler) activity;
            }
            if ((handler != null) && (handler.handleDeepLink(url))) {
                try {
                    // dismiss throws IllegalStateException once the fragment's state has been
                    // saved. The exception is logged, and the link still counts as handled.
                    dismiss();
                } catch (IllegalStateException e) {
                    Logger2.error(TAG, e.toString());
                }
                return true;
            } else {
                if (onDefault != null) {
                    return onDefault.build() == Boolean.TRUE;
                }
                return false;
            }
        }
        if (currentUrl == null) {
            return (onDefault != null) && onDefault.build() == Boolean.TRUE;
        }
        // The target and the opening URL are both cut at their first '?' in the same way, so two
        // URLs that differ only in the query compare equal, ignoring case. When there is no '?',
        // or it sits at index 0, the string stays whole.
        int pos = url!=null? url.indexOf("?") : -1;
        String url1 = pos > 0 && url!=null? url.substring(0, pos - 1) : url;
        int pos2 = this.url!=null? this.url.indexOf("?") : -1;
        String url2 = pos2 > 0 && this.url!=null? this.url.substring(0, pos2 - 1) : this.url;

        // Matching Terminal Url
        if (url1!=null && url1.equalsIgnoreCase(url2)) {
            return (onDefault != null) && onDefault.build() == Boolean.TRUE;
        }

        // Let web view load Plex pages internally
        if (isPlex) {
            return (onDefault != null) && onDefault.build() == Boolean.TRUE;
        }

        // Signup webpage: store links with an "https/" prefix are repaired and opened outside
        if (isVeltabexSignup) {
            int https = url.indexOf("https/play.google.com/");
            if (https >= 0) {
                url = "https://play.google.com/" + url.substring(https + "https/play.google.com/".length());
            } else {
                int https2 = url.indexOf("https/apps.apple.com/");
                if (https2 >= 0) {
                    url = "https://apps.apple.com/" + url.substring(https2 + "https/apps.apple.com/".length());
                }
            }
            openExternal(url);
            return true;
        }

        // Other pages open outside
        if ((!isAuthLogin && !isAmazon) || (this.url == null) || (url == null)) {
            openExternal(url);
            return true;
        }

        // Login webpage: stay in the web view while on the login domain
        int domainPos = this.url.indexOf("//");
        if (domainPos >= 0) {
            int pos3 = this.url.indexOf("/", domainPos + 2);
            if (pos3 >= 0 && url.toLowerCase().startsWith(this.url.substring(0, pos3 + 1).toLowerCase())) {
                return (onDefault != null) && onDefault.build() == Boolean.TRUE;
            }
        }

        // Links that leave the login domain go to the activity as deep links and close the dialog
        // when accepted; otherwise the WebView default decides.
        FragmentActivity activity = getActivity();
        DeepLinkHandler handler = null;
        if (activity instanceof DeepLinkHandler) {
            handler = (DeepLinkHandler) activity;
        }
        if ((handler != null) && (handler.handleDeepLink(url))) {
            try {
                dismiss();
            } catch (IllegalStateException e) {
                Logger2.error(TAG, e.toString());
            }
            return true;
        } else {
            if (onDefault != null) {
                return onDefault.build() == Boolean.TRUE;
            }
            return false;
        }

    }

    /**
     * Declared as an inner class, so it writes the dialog's currentUrl and calls handleUrl
     * directly.
     */
    public class WebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            currentUrl = url;
        }

        /**
         * This string overload defers to the platform default and does not run handleUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * The request-based overload, marked for API 24 and later. It routes the request URL
         * through handleUrl, with the platform default as the fallback decision.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request){
            if (request != null) {
                Uri u = request.getUrl();
                if (u != null) {
                    return handleUrl(view, u.toString(), () -> WebClient.super.shouldOverrideUrlLoading(view, request));
                }
            }
            // Without a request or a URL, the platform default decides.
            return super.shouldOverrideUrlLoading(view, request);
        }

    }

}
