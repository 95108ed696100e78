/*
 * Settings page that explains how to use Spotify with this app. It shows either a button to
 * install Spotify from the Play Store or a button to open it when it is already installed.
 * onCreateView inflates the layout, styles the text and wires both buttons. onViewCreated applies
 * the background and logo. onResume decides which button is visible each time the page comes to
 * the front, so returning after an install shows the open button.
 */
package streamplayer.setting;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.util.Utils;
import util.log.DisplayUtils;

public class SpotifyViewController extends Fragment {
    private final String TAG = this.getClass().getName();

    /**
     * The package id is used both for the install check in onResume and for the store links.
     */
    public static final String appPackageName = "com.spotify.music";

    private ImageView spotify_icon;
    private TextView spotify_text;
    private Button spotify_get_spotify;
    private Button spotify_open_spotify;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MainWindowController mainW = MainWindowController.mainWindow;
        int layoutID = mainW.getResources().getIdentifier("spotify_inst", "layout", mainW.getPackageName());
        View view = inflater.inflate(layoutID , container, false);

        spotify_icon = (ImageView) view.findViewById(mainW.getResources().getIdentifier("spotify_icon", "id", mainW.getPackageName()));
        int TextColor = ContextCompat.getColor(mainW, ThemeManager.GetColorForTheme(ThemeManager.Color.SettingSectionTitleFontColor));

        // Text view
        spotify_text = (TextView) view.findViewById(mainW.getResources().getIdentifier("spotify_text", "id", mainW.getPackageName()));
        spotify_text.setTypeface(MainWindowController.luminBoldTypeface);
        spotify_text.setTextColor(TextColor);
        // The instruction format string receives the app name twice.
        spotify_text.setText(String.format(mainW.getResourcesString("SpotifyInstruction"), mainW.getAppName(), mainW.getAppName()));

        //Spotify Get Button - go to google play store
        spotify_get_spotify = (Button) view.findViewById(mainW.getResources().getIdentifier("spotify_get_spotify", "id", mainW.getPackageName()));
        spotify_get_spotify.setTypeface(MainWindowController.luminBoldTypeface);
        spotify_get_spotify.setText(mainW.getResourcesString("GetSpotify"));
        spotify_get_spotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The market: scheme is handled by an installed store app. When none can
                    // handle it, the ActivityNotFoundException falls back to the store web page
                    // opened by a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        //Spotify open button
        spotify_open_spotify = (Button) view.findViewById(mainW.getResources().getIdentifier("spotify_open_spotify", "id", mainW.getPackageName()));
        spotify_open_spotify.setTypeface(MainWindowController.luminBoldTypeface);
        spotify_open_spotify.setText(mainW.getResourcesString("OpenSpotify"));
        spotify_open_spotify.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                // The bare "spotify:" URI starts the Spotify app through the URI scheme it
                // registers.
                intent.setData(Uri.parse("spotify:"));

                if (Utils.hasJellyBeanMR1()) {
                    intent.putExtra(Intent.EXTRA_REFERRER,
                            Uri.parse("android-app://" + getContext().getPackageName()));
                }

                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LoadTheme();

        MainWindowController mainW = MainWindowController.mainWindow;
        this.spotify_icon.setImageResource(mainW.getResources().getIdentifier("spotify_logo_rgb_green", "drawable", mainW.getPackageName()));
    }

    @Override
    public void onResume() {
        super.onResume();

        //Toggle Open Spotify button based on installed app
        if (DisplayUtils.isPackageInstalled(getContext(),appPackageName)){
            spotify_open_spotify.setVisibility(View.VISIBLE);
            spotify_get_spotify.setVisibility(View.GONE);
        } else {
            spotify_open_spotify.setVisibility(View.GONE);
            spotify_get_spotify.setVisibility(View.VISIBLE);
        }
    }

    public void LoadTheme( )
    {
        // Depends on getView, so it is only called after onCreateView has returned the view, as in
        // onViewCreated.
        this.getView().setBackgroundColor (ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor)));
    }

}
