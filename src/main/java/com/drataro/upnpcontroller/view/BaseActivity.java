/*
 * Base activity that applies the app's language, theme and system bar visibility from the shared
 * AppSettings. attachBaseContext wraps the context in the chosen locale before the activity
 * exists. onCreate then picks a theme and sets up the window insets controller, both before
 * super.onCreate. onResume checks the screen density again and reapplies the bar visibility. It
 * also hides the keyboard on taps outside a focused EditText, and on API 33 and later registers
 * receivers as not exported.
 */
package com.drataro.upnpcontroller.view;

import app.ConfigManager;
import app.model.SystemUiMode;
import app.model.Theme;
import app.resource.LanguageIds;
import app.resource.StringResources;
import app.resource.StyleIds;
import app.settings2.AppSettings;
import util.log.ContextLocaleWrapper;
import util.log.LanguageUtils;
import util.log.Logger2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Assigned in onCreate; the no-argument bar update relies on onCreate having run first.
     */
    private WindowInsetsControllerCompat windowInsetsController;

    /**
     * The locale wrap must come before super so that every resource this activity loads resolves
     * in the chosen language.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        Context wrapped = attachLocale(newBase);
        super.attachBaseContext(wrapped);
    }

    /**
     * The first check, with lastDensity still null, only records the density. A later change, for
     * example from 420 to 480 dpi, stores 480 and posts true to needRefreshToApplySetting; an
     * unchanged value is just stored again. Exceptions are printed and swallowed.
     */
    public final void checkDensityChange() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        try {
            int newDensity = getDensityDpi();
            Integer lastDensity = config.lastDensity;
            if (lastDensity != null && lastDensity.intValue() != newDensity) {
                config.lastDensity = newDensity;
                config.needRefreshToApplySetting.postValue(true);
                Logger2.debug(TAG, "reload by change density");
            } else {
                config.lastDensity = newDensity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * languages and the codes from LanguageUtils are matched by index: if cur_lang equals
     * languages[2], langCodes[2] is returned. The loop stops at the shorter array, and the default
     * code is used when nothing matches or either string is null.
     */
    public final String getLanguageCode(Context context) {
        String cur = context.getResources().getString(StringResources.cur_lang);
        String[] langs = context.getResources().getStringArray(LanguageIds.languages);
        String[] langCodes = LanguageUtils.getLanguageCodes();
        if (langs != null && cur != null) {
            for (int i = 0; i < langs.length && i < langCodes.length; i++) {
                String lang = langs[i];
                if (cur.equals(lang)) {
                    return langCodes[i];
                }
            }
        }
        return LanguageUtils.getDefaultLanguageCode();
    }
    /**
     * On ACTION_DOWN outside the focused EditText's visible screen rectangle, focus is cleared and
     * the keyboard hidden, and the event is still passed to super. Any exception is logged and the
     * event is reported as not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View view = getCurrentFocus();
                if (view instanceof EditText) {
                    Rect outRect = new Rect();
                    view.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        view.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
            return false;
        }
    }
    public final int getDensityDpi() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.densityDpi;
    }

    /**
     * Hook for subclasses to force a theme resource; null lets onCreate fall back to AppSettings.
     */
    public Integer getTheme(Theme theme) {
        return null;
    }

    /**
     * The saved app language wins, and when it is empty the code comes from the context's
     * resources. zh_TW and zh_CN map to predefined locales with a country part, while any other
     * code becomes a language-only Locale. A failed applyOverrideConfiguration is only logged, and
     * the wrapped context is still returned.
     */
    public final Context attachLocale(Context context) {
        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        String lang = appConfig.getAppLang();
        if (TextUtils.isEmpty(lang)) {
            lang = getLanguageCode(context);
        }
        Locale locale;
        if (lang.equals("zh_TW")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (lang.equals("zh_CN")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            locale = new Locale(lang);
        }
        Context ctx = ContextLocaleWrapper.wrap(context, locale);
        try {
            applyOverrideConfiguration(ctx.getResources().getConfiguration());
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
        }
        return ctx;
    }

    /**
     * Gives only HIDE_NAVIGATION_BAR or NORMAL_DISPLAY, based on the hide-system-bar setting;
     * subclasses can override it to return other modes.
     */
    public SystemUiMode getFullScreenMode() {
        boolean full = ConfigManager.getInstance().getAppConfig().getHideSystemBar();
        return full ?  SystemUiMode.HIDE_NAVIGATION_BAR: SystemUiMode.NORMAL_DISPLAY;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger2.debug(TAG, "onConfigurationChanged");
        // Only logs the new orientation, and nothing else changes here.
        int screenHeightLand = newConfig.orientation;
        if (screenHeightLand == Configuration.ORIENTATION_LANDSCAPE) {
            Logger2.debug(TAG, "onConfigurationChanged landscape");
        } else if (screenHeightLand == Configuration.ORIENTATION_PORTRAIT) {
            Logger2.debug(TAG, "onConfigurationChanged portrait");
        }
    }

    /**
     * The theme must be set before super.onCreate so views inflate with it. The choice order is
     * the subclass getTheme, then AppSettings.getTheme, then a fixed mapping from the colour code,
     * with the light theme used for unknown codes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        checkDensityChange();
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        int theme = config.getColorTheme();
        Integer mathcThemeWrapper = getTheme(Theme.fromCode(theme));
        Integer matchTheme = mathcThemeWrapper == null? config.getTheme(Theme.fromCode(theme)) : mathcThemeWrapper;
        int resId = matchTheme != null? matchTheme.intValue() :
                theme == Theme.DARK.getCode() ? StyleIds.MagicDarkTheme :
                        theme == Theme.WHITE.getCode() ? StyleIds.MagicWhiteTheme :
                                theme == Theme.BLACK.getCode() ? StyleIds.MagicBlackTheme :
                                        theme == Theme.AMBER.getCode() ? StyleIds.MagicAmberTheme :
                                                StyleIds.MagicLightTheme;
        setTheme(resId);
        
        // 初始化 WindowInsetsControllerCompat
        Window window = getWindow();
        View rootView = window.getDecorView();
        windowInsetsController = WindowCompat.getInsetsController(window, rootView);
        // Hidden bars can be revealed for a while by a swipe and hide again afterwards.
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so a density change or bar setting made elsewhere takes effect
        // when the user returns.
        checkDensityChange();
        updateSystemWindowFullScreenMode();
        super.onResume();
    }

    /**
     * On API 33 and later, every receiver registered through this method is not exported, so
     * broadcasts from other apps do not reach it.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return super.registerReceiver(receiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            return super.registerReceiver(receiver, intentFilter);
        }
    }

    public void updateSystemWindowFullScreenMode() {
        Logger2.debug(TAG, "updateWindowFullScreen");
        updateSystemWindowFullScreenMode(getFullScreenMode(), windowInsetsController);
    }

    public void updateSystemWindowFullScreenMode(WindowInsetsControllerCompat windowInsetsController) {
        Logger2.debug(TAG, "updateWindowFullScreen");
        updateSystemWindowFullScreenMode(getFullScreenMode(), windowInsetsController);
    }
    /**
     * systemBars includes the navigation bar, so HIDE_NAVIGATION_BAR shows systemBars before
     * hiding the navigation bar; swapping the two calls would show the navigation bar again. Any
     * mode other than the two hide modes shows both.
     */
    public void updateSystemWindowFullScreenMode(SystemUiMode fullScreenMode, WindowInsetsControllerCompat windowInsetsController) {
        if (fullScreenMode == SystemUiMode.HIDE_NAVIGATION_BAR) {
            windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
            windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars());
        } else if (fullScreenMode == SystemUiMode.HIDE_STATUS_NAVIGATION_BAR) {
            windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars());
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            windowInsetsController.show(WindowInsetsCompat.Type.navigationBars());
            windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
        }
    }
}
