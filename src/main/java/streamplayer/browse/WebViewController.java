/*
 * Shows a web page in a full-screen, dimmed dialog with a transparent background. The page set
 * through setUrl stays inside a WebView, and every other navigation goes to an external browser.
 * setUrl must be called before onCreateView for anything to load. The browser button opens the
 * same URL outside the app. The exit button calls mainWindow.endWebView, and so does goBack once
 * the WebView has no history. onDestroy drops the WebView, so later goBack calls return false.
 */
package streamplayer.browse;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import streamplayer.common.ThemeManager;

import static streamplayer.controller.MainWindowController.mainWindow;

public class WebViewController  extends DialogFragment {

    private ImageButton btnBrowser;

    private ImageButton btnExit;

    private RelativeLayout layout;

    private WebView web;

    /**
     * The only address allowed to load inside the WebView, also used by the browser button; when
     * it is null nothing is loaded.
     */
    private String url;

    private View.OnClickListener onBrowserClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try{
                // Asks for Chrome explicitly. If Chrome is not installed, startActivity throws
                // ActivityNotFoundException and a plain ACTION_VIEW intent lets the system pick an
                // app for the URL.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setPackage("com.android.chrome");
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        }
    };

    private View.OnClickListener onExitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mainWindow.endWebView();
        }
    };

    private View.OnTouchListener onBackgroundTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch on the background layout, so no touch passes to
            // what is underneath.
            return true;
        }
    };

    @Override
    public void onStart()
    {
        super.onStart();

        //set size of dialog window and dim what is behind it
        int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        // onStart runs after the dialog is created, so its window can be sized here; MATCH_PARENT
        // for both sides makes it fill the screen.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutID = mainWindow.getResources().getIdentifier("web_view_fragment", "layout", mainWindow.getPackageName());

        View view = inflater.inflate(layoutID, container, false);
        layout = (RelativeLayout) view.findViewById(mainWindow.getResources().getIdentifier("web_view_layout", "id", mainWindow.getPackageName()));
        layout.setOnTouchListener(onBackgroundTouch);

        // DialogFragment sets this view as the dialog content only after onCreateView returns, so
        // requesting no title here still comes before content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //keep the start page in the webview, open any other link in a browser
        WebViewClient webViewClient =  new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String newurl) {
                // Case-insensitive match against the start URL, and a null url never matches, so
                // in that case every link is forwarded. Returning super's result lets the WebView
                // load the start page itself.
                if (newurl.equalsIgnoreCase(url))
                    return super.shouldOverrideUrlLoading(view, newurl);
                else {
                    //forward to chrome, or to any browser if chrome is missing
                    try{
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setPackage("com.android.chrome");
                        i.setData(Uri.parse(newurl));
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(newurl));
                        startActivity(i);
                    }
                    // True tells the WebView the link is handled, so the page inside it does not
                    // change.
                    return true;
                }
            }
        };

        web = (WebView) view.findViewById(mainWindow.getResources().getIdentifier("web_view", "id", mainWindow.getPackageName()));
        web.setWebViewClient(new WebViewClient());
        // setWebViewClient replaces any earlier client, so this one decides how links load.
        web.setWebViewClient(webViewClient);

        //make it so that the page can be zoomed out
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);

        //render the webview in software
        web.getSettings().setUseWideViewPort(true);
        // A software layer makes the WebView draw without hardware acceleration.
        web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        btnBrowser = (ImageButton) view.findViewById(mainWindow.getResources().getIdentifier("btn_browser", "id", mainWindow.getPackageName()));
        btnBrowser.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
        btnBrowser.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_browser));
        btnBrowser.setOnClickListener(onBrowserClick);

        btnExit = (ImageButton) view.findViewById(mainWindow.getResources().getIdentifier("btn_exit", "id", mainWindow.getPackageName()));
        btnExit.setBackgroundResource(ThemeManager.GetDrawableForTheme(ThemeManager.CustomDrawable.ViewSelectorBackgroundCenter));
        btnExit.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_exit));
        btnExit.setOnClickListener(onExitClick);

        //load the requested page
        if(url!=null)
            web.loadUrl(url);

        return view;
    }

    @Override
    public void onDestroy() {
        // A null web tells goBack that it did not handle the back press.
        web = null;
        super.onDestroy();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl()
    {
        return this.url;
    }

    /**
     * Returns false only when there is no WebView. Otherwise it steps back in page history, or
     * closes the web view when there is no history, and returns true.
     */
    public boolean goBack() {
        if (web == null) {
            return false;
        } else {
            if (web.canGoBack())
                web.goBack();
            else
                mainWindow.endWebView();
            return true;
        }
    }
}
