/*
 * Sends a Veltabex sign-in through the renderer. The password is encrypted with RSA OAEP under the
 * public key that RendererController supplies, Base64-encoded without line breaks, and sent with
 * the user name under the "veltabex.com" service key. The name is also saved for the current
 * renderer. logout resets VeltabexBrowser's last update and clears the renderer's stored
 * credentials. openSignup passes the configured sign-up link to one of two NowPlayingState calls,
 * chosen by a setting.
 */
package app.settings;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;
import app.veltabex.mapper.VeltabexBrowser;
import app.renderer.RendererController;
import app.settings2.AppSettings;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import util.log.DisplayUtils;
import util.log.Logger2;

public class VeltabexLoginViewModel extends ViewModel {
    public void refresh() {
    }

    public void login(String name, String password) {
        // An empty name or password returns before any key is fetched or request sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            return;
        }
        try {
            byte[] key = RendererController.getInstance().getRsaPublicKey();
            Cipher cipher;
            // On API level 28 and up the default provider is used; below it the "BC" provider is
            // named explicitly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA1AndMGF1Padding");
            } else {
                cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA1AndMGF1Padding", "BC");
            }

            cipher.init(Cipher.ENCRYPT_MODE, DisplayUtils.parsePublicKey(key));
            // password.getBytes() encodes with the platform default charset, which is UTF-8 on
            // Android.
            byte[] buffer = cipher.doFinal(password.getBytes());
            String loginKey = Base64.encodeToString(buffer, Base64.NO_WRAP);

            // VeltabexBrowser is marked updated and the name saved before the request goes out. A
            // failure in the cipher steps above skips all three.
            VeltabexBrowser.markUpdated();

            AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
            appSettings.saveLastVeltabexLoginInfo(appSettings.getRendererUUID(), name);

            RendererController.getInstance().sendLoginRequest("veltabex.com", name, loginKey);
        } catch (GeneralSecurityException ex) {
            Logger2.error(TAG, ex.toString());
        }
    }

    public void logout() {
        VeltabexBrowser.resetLastUpdate();
        RendererController.getInstance().clearCredentials("veltabex.com");
    }

    public void openSignup() {
        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        String url = appSettings.getVeltabexSignupLink();
        // The stored flag decides which NowPlayingState call receives the link: showErrorDialog
        // when set, showTitle otherwise.
        if (appSettings.getVeltabexSignupLinkOpenByInternal()) {
            NowPlayingState.getInstance().showErrorDialog(url);
        } else {
            NowPlayingState.getInstance().showTitle(url);
        }
    }

    public static final String TAG = "a2.m";
}
