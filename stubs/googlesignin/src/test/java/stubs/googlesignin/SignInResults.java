// Stand-in for Google's sign-in screen (play-services-auth's SignInHubActivity and the account picker behind it): builds
// the result Intent that screen returns for a signed-in account, read by GoogleSignIn.getSignedInAccountFromIntent.
// A test delivers it to the activity that launched the sign-in intent, with RESULT_OK.
package stubs.googlesignin;

import android.accounts.Account;
import android.content.Intent;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

public final class SignInResults {
    public static final String DRIVE_APPDATA = "https://www.googleapis.com/auth/drive.appdata";

    private SignInResults() {
    }

    /** The sign-in result for the Google account with this e-mail address, granted the Drive app-data scope. */
    public static Intent signedIn(String email) {
        Intent data = new Intent();
        Account account = new Account(email, "com.google");
        data.putExtra("googleSignInAccount", GoogleSignInAccount.fromAccountAndScopes(account, new Scope(DRIVE_APPDATA)));
        data.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        return data;
    }

    /** The result when the user cancelled the sign-in. */
    public static Intent cancelled() {
        Intent data = new Intent();
        data.putExtra("googleSignInStatus", Status.RESULT_CANCELED);
        return data;
    }
}
