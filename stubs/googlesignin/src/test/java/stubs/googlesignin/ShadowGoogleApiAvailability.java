// Stand-in for the Google Play services app on the device, as play-services' GoogleApiAvailability checks it: a
// Robolectric shadow that reports the services present (SUCCESS) unless a test sets available = false.
// Use: @Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common").
package stubs.googlesignin;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    public static volatile boolean available = true;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return isGooglePlayServicesAvailable(context);
    }
}
