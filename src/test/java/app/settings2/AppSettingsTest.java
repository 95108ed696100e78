/*
 * Checks under Robolectric that the application start of each flavour installs the settings held
 * by ConfigManager. In the base flavour, values written through one AppSettings object must come
 * back from the new object that ConfigManager.reset builds. The other flavour's start must install
 * a LuminAppConfig whose app id is the package name.
 */
package app.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ConfigManager;
import com.drataro.upnpcontroller.MainApplication;
import com.velvenia.lumincontroller.manager.LuminAppConfig;

/**
 * The start of each flavour (MainApplication.onCreate) and the settings it sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    @Config(application = MainApplication.class)
    public void settingsWrittenAfterStartReadBackFromANewSettingsObject() {
        // The application is kept because reset takes it to rebuild the settings.
        Application app = RuntimeEnvironment.getApplication();
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        assertEquals("com.drataro.upnpcontroller", settings.getAppId());
        // The disk directory must end in "Database", whatever path it is built from.
        assertTrue(settings.getDiskDir().endsWith("Database"));

        settings.setAppLang("de");
        settings.setColorTheme(3);

        // Reset drops the settings object read above, so the next getAppConfig builds a new one.
        // Without it, reloaded could be the same instance, and the asserts would pass even if
        // nothing had been stored.
        ConfigManager.getInstance().reset(app);
        AppSettings reloaded = ConfigManager.getInstance().getAppConfig();
        assertEquals("de", reloaded.getAppLang());
        assertEquals(3, reloaded.getColorTheme());
    }

    @Test
    @Config(application = com.velvenia.lumincontroller.MainApplication.class)
    public void luminStartInstallsItsOwnSettings() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        // The instanceof check shows that this flavour's start replaced the base settings class.
        assertTrue(settings instanceof LuminAppConfig);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), settings.getAppId());
    }
}
