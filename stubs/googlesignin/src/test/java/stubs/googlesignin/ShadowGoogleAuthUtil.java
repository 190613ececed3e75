// Stand-in for Google's OAuth token service as reached through play-services-auth's GoogleAuthUtil (the Drive client's
// GoogleAccountCredential asks it for a token before each request): a Robolectric shadow that issues the account name
// itself as the token, which the Drive stand-in (stubs.drive.DriveServer) takes as the account's key.
// Use: @Config(shadows = ShadowGoogleAuthUtil.class, instrumentedPackages = "com.google.android.gms.auth").
package stubs.googlesignin;

import android.accounts.Account;
import android.content.Context;
import com.google.android.gms.auth.GoogleAuthUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {
    /** The token issued for this account. */
    public static String tokenFor(String accountName) {
        return accountName;
    }

    @Implementation
    protected static String getToken(Context context, String accountName, String scope) {
        return tokenFor(accountName);
    }

    @Implementation
    protected static String getToken(Context context, Account account, String scope) {
        return tokenFor(account.name);
    }
}
