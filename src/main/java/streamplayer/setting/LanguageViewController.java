/*
 * Lists the app's languages and stores the chosen one as the app language. Each row id is one of
 * the integer constants, which onListItemClick maps to a Locale. The locale string is saved under
 * "LANGUAGE_TAG" in the "DeviceSettingTag" preferences, the main window reloads its theme, and the
 * settings popup closes. The list itself comes from the inner LanguageAdapter, built once the
 * activity exists.
 */
package streamplayer.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Locale;

import streamplayer.browse.BrowseViewController;
import streamplayer.common.SectionBaseAdapter;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;

public class LanguageViewController extends ListFragment {
    /**
     * These serve as both row ids and switch cases. A new language needs a constant, a row in
     * LanguageAdapter and a case in the switch.
     */
    private static final int English = 0;
    private static final int TraditionalChinese = 1;
    private static final int SimplifiedChinese = 2;
    private static final int Japanese = 3;
    private static final int Germany = 4;
    private static final int France = 5;
    private static final int Russian = 6;
    private LanguageAdapter adapter;

    /**
     * Set only by a click and read right after it, so it keeps no state between clicks.
     */
    private Locale locale;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new LanguageAdapter(getActivity());
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutID = MainWindowController.mainWindow.getResources().getIdentifier("setting_view", "layout", MainWindowController.mainWindow.getPackageName());
        return inflater.inflate(layoutID, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LoadTheme();
    }

    public void LoadTheme() {
        // delete original divider
        getListView().setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor))));
        getListView().setDividerHeight(1);
        // change list view background color
        getListView().setBackgroundColor(ContextCompat.getColor(getContext(), ThemeManager.GetColorForTheme(ThemeManager.Color.SettingBackgroundColor)));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Header rows carry id -1 and fall to default, which returns without saving or closing
        // anything.
        switch ((int)id) {
            case English:
                locale = Locale.ENGLISH;
                break;
            case TraditionalChinese:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case SimplifiedChinese:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case Japanese:
                locale = Locale.JAPANESE;
                break;
            case Germany:
                locale = Locale.GERMAN;
                break;
            case France:
                locale = Locale.FRENCH;
                break;
            case Russian:
                // Locale has no Russian constant, so it is built from the language code.
                locale = new Locale("ru");
                break;
            default:
                return;
        }

        // Mode 0 is Context.MODE_PRIVATE. The saved strings come from Locale.toString, for example
        // "en", "zh_TW", "zh_CN", "ja", "de", "fr" or "ru".
        SharedPreferences setting = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
        // commit writes synchronously, so the value is stored before LoadTheme reloads the main
        // window.
        setting.edit().putString("LANGUAGE_TAG", locale.toString()).commit();
        MainWindowController.mainWindow.LoadTheme();
        BrowseViewController.settingPopUp.dismiss();
    }

    /**
     * The labels are written in each language's own script rather than read from resources, so
     * they read the same whatever language is active.
     */
    private class LanguageAdapter extends SectionBaseAdapter {

        /**
         * Constructor
         *
         * @param activity
         *            Activity
         */
        public LanguageAdapter(Activity activity) {
            super(activity);

            // Preference items
            addSectionItem("", -1);
            addItem("English", English);
            addItem("繁體中文", TraditionalChinese);
            addItem("简体中文", SimplifiedChinese);
            addItem("日本語", Japanese);
            addItem("deutsch", Germany);
            addItem("Français", France);
            addItem("Русский", Russian);
            notifyDataSetChanged();
        }
    }
}
