package standin.google;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in, under Robolectric, for Google Play services and Google sign-in (a sign-in service, not
 * rebuilt): Play services report present, and the user is signed out until a run or test answers
 * the sign-in screen with {@link #signedIn(String)}; sign-out forgets the account, and the Drive
 * credential hands out a token named after the account instead of asking Google for one.
 */
public final class GoogleSignInStandIn {
    private static final String EXTRA_EMAIL = "standin.google.email";

    private GoogleSignInStandIn() {
    }

    /** The result data the sign-in screen returns when the user picks this account. */
    public static Intent signedIn(String email) {
        return new Intent().putExtra(EXTRA_EMAIL, email);
    }

    /** The signed-in account is kept on the device, as Play services keep it: here in the app's data. */
    private static SharedPreferences store() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("standin.google", Context.MODE_PRIVATE);
    }

    /** GoogleApiAvailability: Play services are present. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** GoogleSignIn: the last account, and the account a sign-in screen's result names. */
    @Implements(GoogleSignIn.class)
    public static class SignIn {
        @Implementation
        protected static GoogleSignInAccount getLastSignedInAccount(Context context) {
            String email = store().getString(EXTRA_EMAIL, null);
            return email == null ? null : GoogleSignInAccount.fromAccount(new Account(email, "com.google"));
        }

        @Implementation
        protected static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
            String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
            if (email == null) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
            }
            store().edit().putString(EXTRA_EMAIL, email).apply();
            return Tasks.forResult(GoogleSignInAccount.fromAccount(new Account(email, "com.google")));
        }
    }

    /** GoogleSignInClient: its sign-in screen, and sign-out. */
    @Implements(GoogleSignInClient.class)
    public static class Client {
        @Implementation
        protected Intent getSignInIntent() {
            return new Intent("standin.google.SIGN_IN");
        }

        @Implementation
        protected Task<Void> signOut() {
            store().edit().remove(EXTRA_EMAIL).apply();
            return Tasks.forResult(null);
        }
    }

    /** GoogleAccountCredential: the OAuth token of the signed-in account. */
    @Implements(GoogleAccountCredential.class)
    public static class Credential {
        @RealObject
        private GoogleAccountCredential credential;

        @Implementation
        protected String getToken() {
            return "standin-" + credential.getSelectedAccountName();
        }
    }
}
