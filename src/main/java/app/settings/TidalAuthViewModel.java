/*
 * Handles the streaming account on the renderer: sending login credentials, logging out, storing
 * an OAuth result and keeping an account name present. submitEncryptedCredentials encrypts the
 * password with RSA-OAEP under the public key from the controller, Base64-encodes it and sends it
 * through the controller together with the username. onTidalAuthorized stores the token only when
 * the controller reports the capability, turning the absolute expiry time into the seconds left.
 * The login and account-name paths reset DataLoader retries first.
 */
package app.settings;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.lifecycle.ViewModel;

import app.NowPlayingState;
import app.auth.AuthManager;
import app.playback.DataLoader;
import app.renderer.RendererController;

import java.security.GeneralSecurityException;
import java.security.PublicKey;

import javax.crypto.Cipher;

import util.log.DisplayUtils;
import util.log.Logger2;

public class TidalAuthViewModel extends ViewModel {
    public static final String TAG = "a2.q0";
    public void clearState() {
    }

    public void submitEncryptedCredentials(String username, String password) {
        // A null or empty username or password sends nothing.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) return;

        try {

            // the password is sent RSA-encrypted with the renderer's public key
            RendererController rc = RendererController.getInstance();
            byte[] publicKeyByte = rc.getRsaPublicKey();
            Cipher cipher;
            // From Android P on, the default provider is used, and older versions ask for the BC
            // provider by name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA1AndMGF1Padding");
            } else {
                cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA1AndMGF1Padding", "BC");
            }

            PublicKey publicKey = DisplayUtils.parsePublicKey(publicKeyByte);

            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // getBytes uses the platform default charset, and the ciphertext is Base64-encoded
            // without line breaks.
            byte[] encryptedBase64Passwd = cipher.doFinal(password.getBytes());
            String usernameEnc = Base64.encodeToString(encryptedBase64Passwd, Base64.NO_WRAP);

            DataLoader.resetAllRetries();
            // The third argument carries the Base64 ciphertext of the password, and the username
            // goes as plain text.
            RendererController.getInstance().sendLoginRequest("tidalhifi.com", username, usernameEnc);

        } catch (GeneralSecurityException e) {
            Logger2.e(TAG, e.toString());
        }
    }

    public void logoutTidal() {
        DataLoader.clearRefreshTime();
        RendererController.getInstance().clearCredentials("tidalhifi.com");
    }

    public void onTidalAuthorized(AuthManager.AuthSnapshot authorized) {
        RendererController rController = RendererController.getInstance();
        // Nothing is stored when the controller reports no support.
        if (!rController.refreshTidalCapability()) {
            Logger2.d(TAG, "tidalOAuthAuthorized but tidal not support");
            return;
        }

        int expiresIn = 0;
        if (authorized.expirationTime != null) {
            Logger2.d(TAG, "authorized.tokenExpire:"+authorized.expirationTime);
            // Converts an absolute expiry in milliseconds into the seconds remaining: an expiry
            // 3,600,000 ms after now gives 3600, a past expiry gives a negative number, and a
            // missing one leaves 0.
            expiresIn = (int) ((authorized.expirationTime - System.currentTimeMillis())/1000L);
        }
        rController.storeOAuthToken("tidal.oauth2", authorized.clientId, "", authorized.accessToken, authorized.refreshToken, expiresIn, authorized.username);
        DataLoader.renameOnService(authorized.accessToken, authorized.username);
    }

    public void ensureAccountName() {
        DataLoader.resetAllRetries();
        RendererController rController = RendererController.getInstance();
        if (TextUtils.isEmpty(rController.getTidalAccountName())) {
            // An empty name is replaced with a single space, so later TextUtils.isEmpty checks
            // treat it as set.
            rController.setTidalAccountName(" ");
        }
    }

    public void openTidalSite() {
        // The site address goes to showErrorDialog rather than being opened here.
        NowPlayingState.getInstance().showErrorDialog("http://www.tidal.com");
    }
}
